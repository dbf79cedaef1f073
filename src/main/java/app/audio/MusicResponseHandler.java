/*
 * Turns a JSON track-list reply into the music fragment's list rows and shows them. A successful
 * reply fills the static MusicFragment.musicTracks, appends one audio row per track to the
 * fragment's audioList, mixes in ad placeholder rows at every adInterval-th position, then hides
 * the loading view and sets a new adapter on the fragment's recycler view. A false flag, a
 * malformed reply or a network error returns before the loading view is hidden.
 */
package app.audio;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.priratia.animationeffect.videomaker.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import music.MusicTrack;

public class MusicResponseHandler implements Response.Listener<String>, Response.ErrorListener {
    /**
     * The recycler view, loading view and context of this fragment are used directly, so they must
     * be set before a reply arrives.
     */
    public final MusicFragment fragment;

    public MusicResponseHandler(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(String response) {
        // A null or empty body is ignored without touching the fragment.
        if (response == null) return;
        if (response.isEmpty()) return;

        Log.e("onResponsemore", response);

        try {
            JSONObject json = new JSONObject(response);
            // Both flag and message must be present; a missing key throws JSONException, caught at
            // the end, so nothing is shown.
            String flag = json.getString("flag");
            json.getString("message");

            // Any case of "false" stops here, before musicTracks is replaced.
            if (flag.equalsIgnoreCase("false")) {
                return;
            }
            JSONArray tracksJson = json.getJSONArray("data");
            // Replaced on each successful reply, so it holds only this reply's tracks.
            MusicFragment.musicTracks = new ArrayList<>();
            for (int i = 0; i < tracksJson.length(); i++) {
                JSONObject trackJson = tracksJson.getJSONObject(i);

                MusicTrack musicTrack = new MusicTrack();

                // Each track needs an integer id, a title, assets, assets_size and duration; a
                // missing or mistyped field drops the rest of the reply through the catch, leaving
                // the tracks read so far in musicTracks.
                trackJson.getInt("id");
                musicTrack.title = trackJson.getString("title");

                musicTrack.assets = trackJson.getString("assets");
                musicTrack.assetsSize = trackJson.getInt("assets_size");
                musicTrack.duration = trackJson.getString("duration");

                MusicFragment.musicTracks.add(musicTrack);
            }


            for (int i = 0; i < MusicFragment.musicTracks.size(); i++) {
                MusicFragment.PlaylistItem item = fragment.new PlaylistItem();
                item.path = MusicFragment.musicTracks.get(i).assets;
                item.type = "audio";
                // Rows are appended, so anything already in audioList stays ahead of these tracks
                // and is spaced along with them.
                fragment.audioList.add(item);
            }

            Log.e("dsahdjksahdnja", " --- " + fragment.audioList.size());

            // every adInterval-th row becomes an ad placeholder
            ArrayList<MusicFragment.PlaylistItem> rows = new ArrayList<>();
            int rowNumber = 1;
            // Same spacing as in AudioSelectFragment: 12 tracks with an interval of 5 give 14
            // rows, with ads at 5 and 10. Only JSONException is caught, so an adInterval of 0 or 1
            // throws out of this method.
            int total = fragment.audioList.size() + (fragment.audioList.size() - 1) / (MyApplication.adInterval - 1);
            Log.e("Dsadsadjsahda", " total -> " + total);
            // With adInterval 5, six tracks give a total of 7 and one ad at row 5; five tracks or
            // fewer take the else branch, so three tracks become three rows plus one trailing ad.
            if (fragment.audioList.size() > MyApplication.adInterval) {
                for (int i = 1; i <= total; i++) {
                    if (rowNumber % MyApplication.adInterval == 0) {
                        MusicFragment.PlaylistItem audioItem = fragment.new PlaylistItem();
                        audioItem.type = "ad";
                        rows.add(audioItem);
                    } else {
                        // Taking from the head keeps the track order, and by the end of the loop
                        // every track has moved into rows.
                        rows.add(fragment.audioList.get(0));
                        fragment.audioList.remove(0);
                    }
                    rowNumber = rowNumber + 1;
                }
            } else {
                rows.addAll(fragment.audioList);
                MusicFragment.PlaylistItem audioItem = fragment.new PlaylistItem();
                audioItem.type = "ad";
                rows.add(audioItem);
            }

            // The adapter is built from audioList, so it is refilled in place with the spaced
            // rows.
            fragment.audioList.clear();
            fragment.audioList.addAll(rows);

            fragment.loadingView.setVisibility(View.GONE);


            fragment.recyclerView.setLayoutManager(new LinearLayoutManager(fragment.context));
            fragment.recyclerView.setAdapter(fragment.new MusicAdapter(fragment.audioList));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are only logged, and the loading view stays showing.
        Log.e("API", error.toString());
    }
}
