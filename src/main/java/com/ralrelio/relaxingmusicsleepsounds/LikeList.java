/*
 * Stores a list of integers in the "RMpreferences" shared preferences as a count under "Like_size"
 * plus one entry per index ("Like_0", "Like_1", and so on). Loading reads the count and then each
 * index from 0 upward, so the list comes back in the order it was saved.
 */
package com.ralrelio.relaxingmusicsleepsounds;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class LikeList {

    public static ArrayList<Integer> loadLikeListFromSharedPreferences(Context context) {
        ArrayList<Integer> favoritesLike = new ArrayList<>();

        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE);
        favoritesLike.clear();
        // A missing count reads as 0, so an empty list is returned when nothing has been saved
        // yet; a missing indexed entry also reads as 0.
        int size= prefs.getInt("Like_size", 0);
        for (int i=0; i<size; i++) {
            int rawRes = prefs.getInt("Like_" + i, 0);
            favoritesLike.add(rawRes);
        }

        return favoritesLike;
    }

    public static boolean saveLikeListInSharedPreferences(Context context, ArrayList<Integer> favoritesLike) {

        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences("RMpreferences", Context.MODE_PRIVATE).edit();
        editor.putInt("Like_size", favoritesLike.size());

        for(int i=0;i<favoritesLike.size();i++) {
            editor.remove("Like_" + i);
            editor.putInt("Like_" + i, favoritesLike.get(i));
        }

        // commit() writes synchronously and reports whether the write reached storage.
        return editor.commit();
    }

}
