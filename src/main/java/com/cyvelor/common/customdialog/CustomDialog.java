package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog whose layout, buttons and styling are assembled by CustomDialogBuilder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setMessage(int resid) {
		setMessage(getContext().getResources().getString(resid));
	}
	
	public void setMessage(String message) {
		if (message != null) {
			// Only works after the content view is set, since findViewById returns null before
			// then; null messages are ignored.
			TextView msg = (TextView) findViewById(R.id.dlg_msg);
			if (msg != null) {
				msg.setText(message);
			}
		}
	}

	public CustomDialog(Context context) {
		super(context);
	}

	public static class CustomDialogBuilder {
		public static final int POSITION_END = 0;
		public static final int POSITION_NEUTRAL = 1;
		public static final int POSITION_START = 2;
		private Context context;
		private String messageText;
		private View contentView;
		private String endButtonText;
		private String neutralButtonText;
		private String startButtonText;
		private OnClickListener endButtonListener;
		private OnClickListener neutralButtonListener;
		private OnClickListener startButtonListener;
		boolean cancelable = true;
		private boolean dismissOnEndClick = true;
		int messageColor = 0xff_ff_ff_ff;
		int backgroundResId = R.drawable.common_dialog_bg;
		int defaultTextColor = 0xff_00_00_00;
		int defaultButtonBackgroundResId = R.drawable.common_dlg_btn_white_sel;
		int redTextColor = 0xff_ff_ff_ff;
		int redButtonBackgroundResId = R.drawable.common_dlg_btn_red_sel;
		int greenTextColor = 0xff_ff_ff_ff;
		int greenButtonBackgroundResId = R.drawable.common_dlg_btn_green_sel;
		/**
		 * -1 matches no position, so by default every button gets the regular style.
		 */
		int defaultButtonPosition = -1;
		boolean lightTheme = true;

		/**
		 * @param messageColor message text color
		 * @param backgroundResId the background resource id
		 * @param defaultTextColor regular button text color
		 * @param defaultButtonBackgroundResId regular button background resource id
		 * @param redTextColor the text color for the red button
		 * @param redButtonBackgroundResId the background resource id for the red button
		 * @param greenTextColor the text color for the green button
		 * @param greenButtonBackgroundResId the background resource id for the green button
		 * @return CustomDialogBuilder
		 */
		public CustomDialogBuilder setStyle(
				int messageColor, int backgroundResId,
				int defaultTextColor, int defaultButtonBackgroundResId,
				int redTextColor, int redButtonBackgroundResId,
				int greenTextColor, int greenButtonBackgroundResId) {
			this.messageColor = messageColor;
			this.backgroundResId = backgroundResId;
			this.defaultTextColor = defaultTextColor;
			this.defaultButtonBackgroundResId = defaultButtonBackgroundResId;
			this.greenTextColor = greenTextColor;
			this.greenButtonBackgroundResId = greenButtonBackgroundResId;
			this.redTextColor = redTextColor;
			this.redButtonBackgroundResId = redButtonBackgroundResId;
			return this;
		}

		void applyButtonStyle(boolean defaultButton, TextView textView) {
			if (defaultButton) {
				// Only one of the green or red pair is used, chosen by lightTheme.
				if (lightTheme) {
					textView.setBackgroundResource(greenButtonBackgroundResId);
					textView.setTextColor(greenTextColor);
				} else {
					textView.setBackgroundResource(redButtonBackgroundResId);
					textView.setTextColor(redTextColor);
				}
			} else {
				textView.setBackgroundResource(defaultButtonBackgroundResId);
				textView.setTextColor(defaultTextColor);
			}
		}

		/**
		 * Constructor using a context for this builder and the {@link CustomDialog} it creates.
		 */
		public CustomDialogBuilder(Context context) {
			this.context = context;
		}

		/**
		 * Set the end button resource and its listener
		 */
		public CustomDialogBuilder setEndButton(int textRes,
				OnClickListener listener) {
			// The cast assumes plain string resources; styled text returns a Spanned that is not a
			// String and this would fail.
			this.endButtonText = (String) context
					.getText(textRes);
			this.endButtonListener = listener;
			return this;
		}

		/**
		 * Set the end button text and its listener
		 */
		public CustomDialogBuilder setEndButton(String text,
				OnClickListener listener) {
			this.endButtonText = text;
			this.endButtonListener = listener;
			return this;
		}

		/**
		 * Set the neutral button resource and its listener
		 */
		public CustomDialogBuilder setNeutralButton(int textRes,
				OnClickListener listener) {
			this.neutralButtonText = (String) context
					.getText(textRes);
			this.neutralButtonListener = listener;
			return this;
		}

		/**
		 * Set the neutral button text and its listener
		 */
		public CustomDialogBuilder setNeutralButton(String text,
				OnClickListener listener) {
			this.neutralButtonText = text;
			this.neutralButtonListener = listener;
			return this;
		}

		/**
		 * Set the start button resource and its listener
		 */
		public CustomDialogBuilder setStartButton(int textRes,
                                                 OnClickListener listener) {
			this.startButtonText = (String) context
					.getText(textRes);
			this.startButtonListener = listener;
			return this;
		}

		/**
		 * Set the start button text and its listener
		 */
		public CustomDialogBuilder setStartButton(String text,
                                                 OnClickListener listener) {
			this.startButtonText = text;
			this.startButtonListener = listener;
			return this;
		}

		/**
		 * Decide if the dialog can be cancelable
		 */
		public CustomDialogBuilder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * If set a customize contentView, then the content view will be ignored
		 * when a message has been set.
		 */
		public CustomDialogBuilder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		/**
		 * dismiss the dialog on end button click, default value: true
		 */
		public CustomDialogBuilder setDismissOnEndClick(boolean dismiss) {
			this.dismissOnEndClick = dismiss;
			return this;
		}

		/**
		 * true: light theme (green bg), false: dark theme (red bg)
		 */
		public CustomDialogBuilder setLightTheme(boolean lightTheme) {
			this.lightTheme = lightTheme;
			return this;
		}

		public CustomDialogBuilder setDefaultButtonPosition(int defaultButtonPosition) {
			this.defaultButtonPosition = defaultButtonPosition;
			return this;
		}

		/**
		 * Other call forms used by the callers: positive is the end button (BUTTON1), negative and
		 * first the start button (BUTTON2), second the end button; a style number is the default
		 * button position.
		 */
		public CustomDialogBuilder setPositiveButton(int text, OnClickListener listener) { return setEndButton(text, listener); }
		public CustomDialogBuilder setNegativeButton(int text, OnClickListener listener) { return setStartButton(text, listener); }
		public CustomDialogBuilder setFirstButton(int text, OnClickListener listener) { return setStartButton(text, listener); }
		public CustomDialogBuilder setSecondButton(int text, OnClickListener listener) { return setEndButton(text, listener); }
		public CustomDialogBuilder setMessageRes(int message) { return setMessage(message); }
		public CustomDialogBuilder setMessageStyle(int position) { return setDefaultButtonPosition(position); }
		public CustomDialogBuilder setStyle(int position) { return setDefaultButtonPosition(position); }

		/**
		 * Sets the message.
		 */
		public CustomDialogBuilder setMessage(int message) {
			this.messageText = (String) context.getText(message);
			return this;
		}

		/**
		 * Sets the message.
		 */
		public CustomDialogBuilder setMessage(String message) {
			this.messageText = message;
			return this;
		}

		/**
		 * Create the custom dialog.
		 */
		public CustomDialog create() {
			// The builder must not be reused after create(), because create clears the context and
			// texts.
			final CustomDialog dialog = new CustomDialog(context, R.style.Common_Custom_Dialog);
			dialog.setContentView(R.layout.common_custom_dialog);
			View layout = dialog.findViewById(R.id.parent_layout);

			layout.findViewById(R.id.background_view).setBackgroundResource(backgroundResId);

			Window window = dialog.getWindow();
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

			if (this.endButtonText != null) {
				final TextView endButton = ((TextView) layout
						.findViewById(R.id.endButton));
				endButton.setText(this.endButtonText);
				applyButtonStyle(defaultButtonPosition == POSITION_END, endButton);
				endButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (endButtonListener != null) {
							// Only this button can keep the dialog open, through
							// dismissOnEndClick; the neutral and start buttons always dismiss.
							endButtonListener.onClick(dialog,
									DialogInterface.BUTTON1);
						}
						if (dismissOnEndClick) {
							dialog.dismiss();
						}
					}
				});
			} else {
				layout.findViewById(R.id.endButton).setVisibility(View.GONE);
			}

			if (this.neutralButtonText != null) {
				final TextView neutralButton = ((TextView) layout
						.findViewById(R.id.neutralButton));
				neutralButton.setText(this.neutralButtonText);
				applyButtonStyle(defaultButtonPosition == POSITION_NEUTRAL, neutralButton);
				neutralButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (neutralButtonListener != null) {
									neutralButtonListener.onClick(dialog,
											DialogInterface.BUTTON3);
								}
								dialog.dismiss();
							}
						});
			} else {
				layout.findViewById(R.id.neutralButton).setVisibility(
						View.GONE);
			}

			if (this.startButtonText != null) {
				final TextView startButton = ((TextView) layout
						.findViewById(R.id.startButton));
				// Made visible here; the other buttons keep the layout's default.
				startButton.setVisibility(View.VISIBLE);
				startButton.setText(this.startButtonText);
				applyButtonStyle(defaultButtonPosition == POSITION_START, startButton);
				startButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (startButtonListener != null) {
							startButtonListener.onClick(dialog, DialogInterface.BUTTON2);
						}
						dialog.dismiss();
					}
				});
			} else {
				layout.findViewById(R.id.startButton).setVisibility(View.GONE);
			}

			// set the dialog message
			if (this.messageText != null) {
				TextView message = (TextView) layout.findViewById(R.id.dlg_msg);
				if (message != null) {
					message.setText(this.messageText);
					message.setTextColor(messageColor);
				}
			} else if (contentView != null) {
				// if no message is set, show the custom content view instead
				((LinearLayout) layout.findViewById(R.id.dlg_content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.dlg_content)).addView(contentView,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));
			}

			// Clearing the window background leaves drawing to background_view, and RGBA_8888
			// keeps its translucent edges smooth.
			dialog.getWindow().setBackgroundDrawable(null);
			dialog.getWindow().setFormat(PixelFormat.RGBA_8888);
			// Only the non-default case is applied, because a Dialog is cancelable by default.
			if (!cancelable) {
				dialog.setCancelable(cancelable);
			}

			// Release references to other objects, in case this object may be
			// still referenced at some places.
			context = null;
			messageText = null;
			contentView = null;
			endButtonText = null;
			neutralButtonText = null;
			startButtonText = null;

			return dialog;
		}

	}

}
