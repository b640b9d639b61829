/*
 * Checks the character screen and its edit screen through the main activity. Tests open screens by
 * clicking, wait for loaders with AppHost, and read results both from the views and from the saved
 * row of the current character. The asserted XP values fit blocks of 1000 times the level: level L
 * starts at 1000·L·(L−1)/2, so level 10 runs from 45000 to 55000.
 */
package com.gardato.rpgtodo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppUtils;
import unnamed.Character;
import unnamed.CharacterEditFragment;
import unnamed.CharacterFragment;
import unnamed.CharacterTemplate;
import unnamed.CharactersContract;

@RunWith(RobolectricTestRunner.class)
public class CharacterTest {

    /**
     * Null until startApp(); openCharacterScreen() starts the app only then, so a test can change
     * XP before the screen opens.
     */
    private MainActivity activity;

    @Test
    public void renamedCharacterShowsOnTheCharacterScreen() {
        openCharacterScreen();
        rename("Conan");
        // The header is filled asynchronously after the save, so the test polls instead of reading
        // it right after the click.
        AppHost.waitUntil(() -> "Conan".equals(text(R.id.headerText)));
        assertEquals(activity.getResources().getColor(R.color.textNormal), headerColor());
        assertEquals("Conan", saved().name);

        // Without a name the screen shows the default-name hint in the hint colour.
        rename("");
        AppHost.waitUntil(() -> activity.getString(R.string.character_nameDefault).equals(text(R.id.headerText)));
        assertEquals(activity.getResources().getColor(R.color.textHint), headerColor());
    }

    @Test
    public void levelAndBarsFollowTheGrowingXpBlocks() {
        startApp();
        // Strength at a block's start, Vitality just below one; total 47000 is level 10 (45000-55000).
        setXp(3000, 999, 1500, 0, 41501);
        openCharacterScreen();
        assertEquals("10", text(R.id.levelText));
        assertLevelSize(R.dimen.character_levelFontSizeXX);
        // The bar shows progress within the current level: its max is the block size 10000, and
        // its progress is 47000 minus 45000.
        assertBar(R.id.xpProgressBar, 10000, 2000);
        assertEquals("47000", text(R.id.xpProgressText));
        assertEquals("45000", text(R.id.xpLegendLowText));
        assertEquals("55000", text(R.id.xpLegendHighText));
        assertAttribute(R.id.strengthProgressBar, R.id.strengthValue, "3", 3000, 0);
        assertAttribute(R.id.vitalityProgressBar, R.id.vitalityValue, "1", 1000, 999);
        assertAttribute(R.id.intelligenceProgressBar, R.id.intelligenceValue, "2", 2000, 500);
        assertAttribute(R.id.perseveranceProgressBar, R.id.perseveranceValue, "1", 1000, 0);
        // Attributes use the same blocks: Charisma 41501 lies in level 9, which runs from 36000 to
        // 45000, giving 5501 of 9000; Vitality 999 is 1 short of level 2.
        assertAttribute(R.id.charismaProgressBar, R.id.charismaValue, "9", 9000, 5501);

        // The shown character follows changes to its row: level 100 starts at 4950000 XP.
        setXp(3000, 999, 1500, 0, 4944501);
        AppHost.waitUntil(() -> "100".equals(text(R.id.levelText)));
        // Levels 1, 10 and 100 are asserted with three different font-size resources.
        assertLevelSize(R.dimen.character_levelFontSizeXXX);
        assertEquals("4950000", text(R.id.xpLegendLowText));

        setXp(0, 0, 0, 0, 0);
        AppHost.waitUntil(() -> "1".equals(text(R.id.levelText)));
        assertLevelSize(R.dimen.character_levelFontSizeX);
        // At zero XP the bar shows level 1's block, 0 of 1000.
        assertBar(R.id.xpProgressBar, 1000, 0);
        assertEquals("0", text(R.id.xpLegendLowText));
        assertEquals("1000", text(R.id.xpLegendHighText));
    }

    @Test
    public void templateChosenInTheGalleryIsSaved() {
        openCharacterScreen();
        openEditScreen();
        // The Rogue is third in the gallery but its stored id is 5.
        choosePortrait(2);
        // The summary follows the gallery selection at once, before anything is saved.
        assertEquals(activity.getString(R.string.character_rogue), text(R.id.summaryText));
        activity.findViewById(R.id.doneButton).performClick();
        AppHost.waitUntil(() -> activity.getString(R.string.character_rogue).equals(text(R.id.subheaderText)));
        assertEquals(R.drawable.character_rogue,
                shadowOf(((ImageView) activity.findViewById(R.id.portrait)).getDrawable()).getCreatedFromResId());
        // The stored value is the template constant, not the gallery position.
        assertEquals(CharacterTemplate.ROGUE, saved().template);

        openEditScreen();
        // Reopening must map the stored template back to gallery position 2.
        assertEquals(2, ((Gallery) activity.findViewById(R.id.portraitGallery)).getSelectedItemPosition());
    }

    @Test
    public void backAsksToSaveOnlyUnsavedChanges() {
        openCharacterScreen();
        openEditScreen();
        // Back without changes leaves at once, with no dialog and the character screen on top.
        activity.onBackPressed();
        AppHost.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(topFragment() instanceof CharacterFragment);

        openEditScreen();
        ((EditText) activity.findViewById(R.id.nameText)).setText("Nobody");
        // button2 discards: the screen closes, and the name stays null, as the first-run character
        // has it.
        answerBackQuestion(R.id.button2);
        assertTrue(topFragment() instanceof CharacterFragment);
        assertNull(saved().name);

        openEditScreen();
        choosePortrait(1);
        // button1 saves the portrait change before the screen closes.
        answerBackQuestion(R.id.button1);
        AppHost.waitUntil(() -> activity.getString(R.string.character_barbarian).equals(text(R.id.subheaderText)));
        assertEquals(CharacterTemplate.BARBARIAN, saved().template);
    }

    private void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // Running the services creates the current character that the screens load.
        AppHost.runServices();
    }

    private void openCharacterScreen() {
        if (activity == null) {
            startApp();
        }
        activity.findViewById(R.id.menuCharacterButton).performClick();
        showTopFragment();
        // A filled level text shows that the character loader has delivered.
        AppHost.waitUntil(() -> text(R.id.levelText).length() > 0);
    }

    /** Taps Edit and waits until the edit screen has loaded the character. */
    private void openEditScreen() {
        activity.findViewById(R.id.editButton).performClick();
        showTopFragment();
        CharacterEditFragment edit = (CharacterEditFragment) topFragment();
        // Tests edit only after the loaded character is shown, so their input is not followed by
        // the load.
        AppHost.waitUntil(() -> !edit.getLoaderManager().hasRunningLoaders() && text(R.id.summaryText).length() > 0);
    }

    private void showTopFragment() {
        // Idling runs the posted click work, executePendingTransactions commits the fragment
        // switch now, and layout makes the views create and position their children.
        AppHost.idle();
        activity.getSupportFragmentManager().executePendingTransactions();
        AppHost.layout(activity.getWindow().getDecorView());
    }

    private void rename(String name) {
        openEditScreen();
        ((EditText) activity.findViewById(R.id.nameText)).setText(name);
        activity.findViewById(R.id.doneButton).performClick();
    }

    private int headerColor() {
        return ((TextView) activity.findViewById(R.id.headerText)).getCurrentTextColor();
    }

    private void choosePortrait(int position) {
        ((Gallery) activity.findViewById(R.id.portraitGallery)).setSelection(position);
        // Layout and idle let the gallery apply the selection and deliver its selection callback
        // before the test reads the summary.
        AppHost.layout(activity.getWindow().getDecorView());
        AppHost.idle();
    }

    private void answerBackQuestion(int buttonId) {
        activity.onBackPressed();
        // The latest dialog must be the save-changes question, still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.dialog_saveChangesTitle),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(buttonId).performClick();
        showTopFragment();
    }

    private android.support.v4.app.Fragment topFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private long characterId() {
        // The current character's id, or -1 if the preference is missing.
        return AppHost.app().getSharedPreferences("taskhammer.pref", 0).getLong("CurrentCharacterId", -1);
    }

    private Character saved() {
        return AppUtils.queryCharacter(AppHost.app().getContentResolver(), characterId());
    }

    /**
     * Writes the five attribute XP columns straight to the character row through the content
     * resolver, without going through the UI.
     */
    private void setXp(int strength, int vitality, int intelligence, int perseverance, int charisma) {
        ContentValues values = new ContentValues();
        values.put("StrXp", strength);
        values.put("VitXp", vitality);
        values.put("IntXp", intelligence);
        values.put("PerXp", perseverance);
        values.put("ChaXp", charisma);
        AppHost.app().getContentResolver().update(
                ContentUris.withAppendedId(CharactersContract.CONTENT_URI, characterId()), values, null, null);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertLevelSize(int dimenId) {
        // Half a pixel of tolerance allows for float rounding of the dimension.
        assertEquals(activity.getResources().getDimension(dimenId),
                ((TextView) activity.findViewById(R.id.levelText)).getTextSize(), 0.5f);
    }

    private void assertBar(int barId, int max, int progress) {
        ProgressBar bar = (ProgressBar) activity.findViewById(barId);
        assertEquals(max, bar.getMax());
        assertEquals(progress, bar.getProgress());
    }

    private void assertAttribute(int barId, int valueId, String level, int max, int progress) {
        assertBar(barId, max, progress);
        assertEquals(level, text(valueId));
    }
}
