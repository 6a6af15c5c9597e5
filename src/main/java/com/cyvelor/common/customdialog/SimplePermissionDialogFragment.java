/*
 * Builds a permission prompt as a CustomDialog whose body is an inflated PermissionContentView
 * with a looping animation. newInstance fills the id, message, app name and icon id and keeps the
 * listener softly; onCreateDialog lets saved state override those fields, builds the view, and
 * wires confirm to the start button and cancel to the end button and the back key. Each of these
 * paths reports the content root view to the listener before releasing the content, and
 * onSaveInstanceState writes the same four values back.
 */
package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.lang.ref.SoftReference;

public class SimplePermissionDialogFragment extends DialogFragment {
	/**
	 * These keys serve both the Bundle built in newInstance and the saved instance state.
	 */
	private static final String KEY_DLG_ID = "dlg_id";
	private static final String KEY_DLG_TEXT = "dlg_text";
	private static final String KEY_DLG_APP_NAME = "dlg_app_name";
	private static final String KEY_DLG_ICON_ID = "dlg_icon_id";
	protected int dialogId;
	/**
	 * A value of -1 here or in cancelButtonText leaves that button out of the dialog.
	 */
	protected int okButtonText = R.string.common_dialog_ok;
	protected int cancelButtonText = R.string.common_dialog_cancel;
	/**
	 * A soft reference can be cleared under memory pressure; onCreateDialog then falls back to the
	 * activity if it implements the listener.
	 */
	SoftReference<PermissionDialogListener> listenerRef;
	PermissionContentView contentView;
	String messageText;
	String appName;
	int iconId;


	public static SimplePermissionDialogFragment newInstance(int dialogId, String message, String appName, int iconId, PermissionDialogListener listener) {
		SimplePermissionDialogFragment fragment = new SimplePermissionDialogFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_DLG_ID, dialogId);
		args.putString(KEY_DLG_TEXT, message);
		args.putString(KEY_DLG_APP_NAME, appName);
		args.putInt(KEY_DLG_ICON_ID, iconId);
		// The Bundle is only copied into fields, not set as fragment arguments, so a recreated
		// fragment gets these values back through onSaveInstanceState.
		fragment.restoreArguments(args);
		fragment.setListener(listener);
		return fragment;
	}

	void restoreArguments(Bundle b) {
		dialogId = b.getInt(KEY_DLG_ID);
		messageText = b.getString(KEY_DLG_TEXT);
		appName = b.getString(KEY_DLG_APP_NAME);
		iconId = b.getInt(KEY_DLG_ICON_ID);
	}

	void saveArguments(Bundle b) {
		b.putInt(KEY_DLG_ID, dialogId);
		b.putString(KEY_DLG_TEXT, messageText);
		b.putString(KEY_DLG_APP_NAME, appName);
		b.putInt(KEY_DLG_ICON_ID, iconId);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// An activity that implements PermissionDialogListener becomes the listener when none was
		// given or the given one was collected.
		if ((listenerRef == null || listenerRef.get() == null) && getActivity() instanceof PermissionDialogListener) {
			listenerRef = new SoftReference<>((PermissionDialogListener)getActivity());
		}
		if (savedInstanceState != null) {
			restoreArguments(savedInstanceState);
		}
		contentView = new PermissionContentView(getContext(), messageText, appName, iconId);
		// With no message set on the builder, create puts this content view into the dialog body;
		// the start position styles the confirm button as the default one.
		CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(getActivity()).setContentView(contentView.getRootView()).setDefaultButtonPosition(CustomDialog.CustomDialogBuilder.POSITION_START);
		if (okButtonText != -1) {
			builder.setStartButton(okButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listenerRef != null && listenerRef.get() != null) {
						PermissionDialogListener dialogListener = listenerRef.get();
						dialogListener.onDialogConfirmed(dialogId, contentView != null ? contentView.rootView : null);
					}
					// Clearing the field makes any later click or back key pass a null view and
					// skip a second release.
					if (contentView != null) {
						contentView.release();
						contentView = null;
					}
				}
			});
		}
		if (cancelButtonText != -1) {
			builder.setEndButton(cancelButtonText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (listenerRef != null && listenerRef.get() != null) {
						PermissionDialogListener dialogListener = listenerRef.get();
						dialogListener.onDialogCancelled(dialogId, contentView != null ? contentView.rootView : null);
					}
					if (contentView != null) {
						contentView.release();
						contentView = null;
					}
				}
			});
		}
		final Dialog dialog = builder.create();
		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Back reports a cancel and dismisses without going through the end button's
				// listener.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (listenerRef != null && listenerRef.get() != null) {
						PermissionDialogListener dialogListener = listenerRef.get();
						dialogListener.onDialogCancelled(dialogId, contentView != null ? contentView.rootView : null);
					}
					if (contentView != null) {
						contentView.release();
						contentView = null;
					}
					dialog.dismiss();
				}
				// Only back is consumed; other keys, such as focus moves and Enter, reach the buttons.
				return keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		// disable touching outside to dismiss the dialog
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// The four values are written after the superclass state, under the same keys
		// restoreArguments reads.
		super.onSaveInstanceState(outState);
		saveArguments(outState);
	}

	void setListener(PermissionDialogListener listener) {
		this.listenerRef = new SoftReference<>(listener);
	}

	/**
	 * Owns the inflated body and its animation; the animation loops until release breaks the
	 * chain.
	 */
	class PermissionContentView {
		View rootView;
		AppCompatImageView animImage;
		AnimatedVectorDrawableCompat animation;
		Runnable startAnimationRunnable = new Runnable() {
			@Override
			public void run() {
				if (animation != null) {
					animation.start();
				}
			}
		};

		/**
		 * Dropping animImage stops the end callback from posting another restart; the animation is
		 * stopped only while it is running.
		 */
		public void release() {
			if (animImage != null) {
				animImage.removeCallbacks(startAnimationRunnable);
				animImage = null;
			}
			if (animation != null) {
				if (animation.isRunning()) {
					animation.clearAnimationCallbacks();
					animation.stop();
					animation = null;
				}
			}
		}

		public PermissionContentView(Context context, String message, String appName, int iconId) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent; CustomDialog later adds it to its content layout with
			// fill-parent sizes.
			rootView = inflater.inflate(R.layout.simple_permission_dlg, null);
			((TextView)rootView.findViewById(R.id.permission_title)).setText(message);
			((TextView)rootView.findViewById(R.id.app_name)).setText(appName);
			animImage = (AppCompatImageView) rootView.findViewById(R.id.anim_image);
			AppCompatImageView appIcon = rootView.findViewById(R.id.app_icon);
			appIcon.setImageResource(iconId);
			animation = AnimatedVectorDrawableCompat.create(context, R.drawable.touch_open_anim);
			animImage.setImageDrawable(animation);
			// Loop: start, end callback, post the runnable with a 1000 ms delay, runnable starts
			// the animation again.
			animation.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					// restart the animation after a short pause
					if (animImage != null) {
						animImage.postDelayed(startAnimationRunnable, 1000);
					}
				}
			});
			animation.start();
		}

		public View getRootView() {
			return rootView;
		}
	}
}
