package com.cyvelor.common.materialdlg;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.common.LocaleHelper;
import com.cyvelor.common.LocaleRefreshActivity;
import com.cyvelor.common.customdialog.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

/**
 * Lists the languages by their own names. The choice is stored through LocaleHelper and the
 * screen is reopened through LocaleRefreshActivity, so it is built again in that language.
 */
public class LanguageDialog {

    // Codes as LocaleHelper reads them; "zh-rCN" and "zh-rTW" are its two Chinese forms.
    static final String[] LANGUAGES = {"en", "de", "es", "fr", "it", "ja", "ko", "pt", "ru", "zh-rCN", "zh-rTW"};

    public static void show(final Activity activity)
    {
        List<CharSequence> names = new ArrayList<CharSequence>();
        for (String language : LANGUAGES) {
            // "zh-rCN" is the tag "zh-CN", the locale LocaleHelper applies for it.
            Locale locale = Locale.forLanguageTag(language.replace("-r", "-"));
            names.add(locale.getDisplayName(locale));
        }
        MaterialDialog dialog = new MaterialDialog(activity, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(R.string.change_language, null);
        DialogListExtKt.listItems(dialog, null, names, null, false, (d, index, text) -> {
            LocaleHelper.updateResources(activity, LANGUAGES[index]);
            Intent intent = new Intent(activity, LocaleRefreshActivity.class);
            intent.putExtra(LocaleRefreshActivity.EXTRA_ACTIVITY_CLASS_NAME, activity.getClass().getName());
            activity.startActivity(intent);
            activity.finish();
            return Unit.INSTANCE;
        });
        dialog.show();
    }
}
