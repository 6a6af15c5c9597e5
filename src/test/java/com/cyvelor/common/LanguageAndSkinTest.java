/*
 * Robolectric tests for the language picker flow and for SkinSettings' per-skin looks. The
 * language test picks a row in LanguageDialog and then follows the started intents by hand: the
 * stored choice finishes the screen, LocaleRefreshActivity reopens LanguageActivity, and the
 * reopened screen's configuration carries the stored language. The skin test builds a small view
 * tree with the ids passed to SkinSettings and checks which drawable or color each call applied
 * for each skin. Both tests touch process-wide state, so the JVM default locale and a static field
 * of SkinSettings are restored after each test.
 */
package com.cyvelor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.list.DialogListExtKt;
import com.cyvelor.common.customdialog.R;
import com.cyvelor.common.materialdlg.LanguageDialog;
import com.cyvelor.common.skins.SkinSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageAndSkinTest {
    /**
     * The JVM default locale captured before each test and put back by restore.
     */
    private Locale defaultLocale;

    @Before
    public void keepLocale() {
        defaultLocale = Locale.getDefault();
    }

    @After
    public void restore() {
        Locale.setDefault(defaultLocale);
        // Resets a static of SkinSettings to null so that each test starts with it unset.
        ReflectionHelpers.setStaticField(SkinSettings.class, "mSp", null);
    }

    @Test
    public void languageDialogStoresTheChoiceAndReopensTheScreenInIt() {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        LanguageDialog.show(screen);
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = DialogListExtKt.getRecyclerView(dialog);
        // The row at adapter position 1, the second language. Its view holder exists only because
        // the idle above let the list lay out.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        String name = ((TextView) row.findViewById(com.afollestad.materialdialogs.R.id.md_title)).getText().toString();
        row.performClick();
        ShadowLooper.idleMainLooper();

        // The choice is stored under this preference key as a string that Locale can parse.
        String stored = PreferenceManager.getDefaultSharedPreferences(screen).getString("Locale.Helper.Selected.Language", null);
        // The row title is the language's name in that same language, so both sides of the check
        // are built from the stored value.
        assertEquals(name, new Locale(stored).getDisplayName(new Locale(stored)));
        assertTrue(screen.isFinishing());
        Intent refresh = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocaleRefreshActivity.class.getName(), refresh.getComponent().getClassName());

        // Built from the exact refresh intent; creating it starts LanguageActivity in turn.
        LocaleRefreshActivity trampoline = Robolectric.buildActivity(LocaleRefreshActivity.class, refresh).setup().get();
        Intent reopen = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), reopen.getComponent().getClassName());
        LanguageActivity reopened = Robolectric.buildActivity(LanguageActivity.class, reopen).setup().get();
        // The reopened screen's first configured locale has the stored language, which shows that
        // the refresh applied it.
        assertEquals(stored, reopened.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void skinSettingsGivesEachSkinItsTitleBackgroundTextAndSeparator() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Views carrying the ids passed to the SkinSettings calls below, all inside the activity's
        // content.
        LinearLayout bg = new LinearLayout(a);
        bg.setId(R.id.parent_layout);
        View title = new View(a);
        title.setId(R.id.app_wall_item_title);
        TextView text = new TextView(a);
        text.setId(R.id.app_wall_promote_text);
        View separator = new View(a);
        separator.setId(R.id.app_icon);
        bg.addView(title);
        bg.addView(text);
        bg.addView(separator);
        a.setContentView(bg);

        // While no skin is stored, the caller's default decides.
        SkinSettings.setBg(a, R.id.parent_layout, SkinSettings.SKIN_LIGHT_GRAY);
        // getCreatedFromResId reports which drawable resource the background was loaded from.
        assertEquals(R.drawable.light_gray_background, shadowOf(bg.getBackground()).getCreatedFromResId());

        // Each row holds the stored skin, then the expected title drawable, background drawable,
        // text color and separator drawable.
        int[][] looks = {
                {SkinSettings.SKIN_BLACK, R.drawable.black_title, R.drawable.black_background, R.color.black_normal_text_color, R.drawable.black_separator},
                {SkinSettings.SKIN_LIGHT_GRAY, R.drawable.light_gray_title, R.drawable.light_gray_background, R.color.light_gray_normal_text_color, R.drawable.light_gray_separator},
                {SkinSettings.SKIN_WOOD, R.drawable.wood_title, R.drawable.wood_background, R.color.wood_normal_text_color, R.drawable.wood_separator},
                // An unknown stored skin falls back to the black looks.
                {7, R.drawable.black_title, R.drawable.black_background, R.color.black_normal_text_color, R.drawable.black_separator}};
        for (int[] look : looks) {
            SkinSettings.setCurrentSkin(a, look[0]);
            // The SKIN_WOOD default passed here loses to the stored skin; the row with 7 shows
            // that an unknown stored value gives black, not the wood default.
            SkinSettings.setTitleAndBg(a, R.id.app_wall_item_title, R.id.parent_layout, SkinSettings.SKIN_WOOD);
            SkinSettings.setNormalTextColor(a, R.id.app_wall_promote_text, SkinSettings.SKIN_WOOD);
            SkinSettings.setSeparator(a, R.id.app_icon, SkinSettings.SKIN_WOOD);
            assertEquals(look[1], shadowOf(title.getBackground()).getCreatedFromResId());
            assertEquals(look[2], shadowOf(bg.getBackground()).getCreatedFromResId());
            // Resolved color ints are compared because getCurrentTextColor returns a color value,
            // not a resource id.
            assertEquals(a.getResources().getColor(look[3]), text.getCurrentTextColor());
            assertEquals(look[4], shadowOf(separator.getBackground()).getCreatedFromResId());
            // Only the light gray background is tiled.
            Shader.TileMode tile = ((BitmapDrawable) bg.getBackground()).getTileModeX();
            // Backgrounds that are not tiled report a null tile mode.
            if (look[0] == SkinSettings.SKIN_LIGHT_GRAY)
                assertEquals(Shader.TileMode.REPEAT, tile);
            else
                assertNull(tile);
        }
    }
}
