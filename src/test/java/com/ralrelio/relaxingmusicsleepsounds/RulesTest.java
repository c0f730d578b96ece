/*
 * Checks, each on its own, the small rules the screens build on: favourites kept in preferences,
 * the language list's checked row, removing from the options menu, reading a theme's sound group
 * with kept volumes scaled by the base volume, and the integer-to-float volume curve.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the screens rest on: favourites, languages, the options list, and the sound data.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void favouritesSurviveASaveAndAShorterListLoadsShort() {
        Context context = Harness.app();
        assertTrue(LikeList.saveLikeListInSharedPreferences(context, new ArrayList<>(Arrays.asList(4, 0, 2))));
        assertEquals(Arrays.asList(4, 0, 2), LikeList.loadLikeListFromSharedPreferences(context));
        // Saving a shorter list after a longer one leaves no old tail: [1] loads as [1], not [1,
        // 0, 2].
        LikeList.saveLikeListInSharedPreferences(context, new ArrayList<>(Arrays.asList(1)));
        assertEquals(Arrays.asList(1), LikeList.loadLikeListFromSharedPreferences(context));
    }

    @Test
    public void languageListMarksOnlyTheSelectedRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Languages languages = new Languages();
        // Only row 2, the selected one, has its radio button checked.
        languages.selectedItem = 2;
        LangListAdapter adapter = new LangListAdapter(activity, R.layout.lang_list_item, languages);
        FrameLayout parent = new FrameLayout(activity);
        assertEquals(languages.langList.size(), adapter.getCount());
        assertTrue(((RadioButton) adapter.getView(2, null, parent).findViewById(R.id.langListItemChecked)).isChecked());
        assertFalse(((RadioButton) adapter.getView(0, null, parent).findViewById(R.id.langListItemChecked)).isChecked());
        // A null Languages gives an empty list rather than an error.
        assertEquals(0, new LangListAdapter(activity, R.layout.lang_list_item, null).getCount());
    }

    @Test
    public void removingAMenuEntryTakesOnlyTheFirstMatch() {
        ListMenu menu = new ListMenu();
        menu.menuListArray.add(new ListMenu.menuItem(7, new android.text.SpannableString("a")));
        menu.menuListArray.add(new ListMenu.menuItem(9, new android.text.SpannableString("b")));
        menu.menuListArray.add(new ListMenu.menuItem(7, new android.text.SpannableString("c")));
        // Only the first item with id 7 goes, leaving b and c; an id not in the list changes
        // nothing.
        menu.removeItem(7);
        menu.removeItem(42);
        assertEquals(2, menu.menuListArray.size());
        assertEquals("b", menu.menuListArray.get(0).listItemName.toString());
    }

    @Test
    public void soundGroupsComeFromTheDeclaredPairsAndTheKeptSettings() {
        Context context = Harness.app();
        // A base volume of 50 halves every player's volume.
        VolumeControl.storeBasePlayerVolume(context, 50);
        context.getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit().putInt("2_Vol_1", 80).commit();
        PlayersGroupSettings group = new PlayersGroupSettings(context);
        // Theme 2 reads as four players, forest first and then crickets; theme 5 reads as false.
        assertTrue(group.loadPlayersSettigns(2));
        assertEquals(4, group.size());
        assertEquals(R.raw.forest, group.get(0).soundId);
        assertEquals(R.raw.crickets, group.get(1).soundId);
        // A kept volume wins over the declared one, and is scaled by the base volume.
        assertEquals(40, group.getScaledPlayerVolume(1));
        assertEquals(20, group.getScaledPlayerVolume(2));
        assertFalse(group.loadPlayersSettigns(5));
    }

    @Test
    public void volumeCurveIsLogarithmicAndClamped() {
        // 90 maps to 0.5, and values out of range clamp to 1 above and 0 below.
        assertEquals(0.5f, GroupedAudioPlayers.convertIntVolumeToFloatVolume(90), 1e-6f);
        assertEquals(1f, GroupedAudioPlayers.convertIntVolumeToFloatVolume(150), 0f);
        assertEquals(0f, GroupedAudioPlayers.convertIntVolumeToFloatVolume(-3), 0f);
    }
}
