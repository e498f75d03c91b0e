/*
 * Settings screen built from the settings XML resource. It shows the app version in the about
 * entry, asks for confirmation before deleting the files in the download folder, and copies each
 * chosen image or video quality into the private "likes" preferences file. onCreate inflates the
 * preferences first and then looks each one up by its string key, so all four keys must exist in
 * that resource or the listener setup fails.
 */
package solnenix.com.likes.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import solnenix.com.likes.R;

import java.io.File;

public class settingsFragment extends PreferenceFragment {


    /**
     * Stays null when the package lookup in onCreate fails, which selects the fallback version
     * text.
     */
    PackageInfo pInfo = null;
    /**
     * Assigned in onCreate before any listener is attached, so the change listeners can always
     * write to it.
     */
    SharedPreferences shareprefs;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass may return no view; the padding is applied only when a list view exists.
        if (v != null) {
            ListView lv = (ListView) v.findViewById(android.R.id.list);
            // getDimension returns a float, and the cast truncates it. The list is pushed down by
            // the action bar height, with no padding on the other sides.
            lv.setPadding(0, (int) getResources().getDimension(R.dimen.abc_action_bar_default_height_material), 0, 0);
        }
        return v;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        shareprefs = getActivity().getSharedPreferences("likes", Context.MODE_PRIVATE);


        final Preference pfGeneralAbout = findPreference(getResources().getString(R.string.key_about_likes));
        final Preference pfDeleteDownloadedMedia = findPreference(getResources().getString(R.string.key_media_delete_downloaded_media));
        final ListPreference lpImageQuality = (ListPreference) findPreference(getResources().getString(R.string.Key_media_downloaded_images_quality));
        final ListPreference lpVideoQuality = (ListPreference) findPreference(getResources().getString(R.string.Key_media_downloaded_video_quality));

        // Looks up the app's own package; if that throws, the stack trace is printed and pInfo
        // stays null.
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The about entry reads "Likes ERRORZ" when no package info was found, otherwise "Likes "
        // followed by the version name.
        String version = "ERRORZ";
        if (pInfo != null) {
            version = pInfo.versionName;
        }

        pfGeneralAbout.setTitle("Likes " + version);

        pfDeleteDownloadedMedia.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
            @Override
            public boolean onPreferenceClick(Preference preference){
                // The folder is only cleared from the positive button; the negative button just
                // closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Delete all downloaded media")
                        .setMessage("Are you sure you want to delete all of your downloaded images?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearDownloadFolder();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                // Returning true marks the click as handled.
                return true;
            }
        });

        lpImageQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newString) {
                Log.d("newValueSettings", (String) newString);
                // The new value is stored under the same key in the "likes" file; commit() writes
                // synchronously before the listener returns.
                shareprefs.edit()
                        .putString(getResources().getString(R.string.Key_media_downloaded_images_quality) , (String)newString)
                        .commit();

                // Returning true also lets the ListPreference keep the value in its own storage.
                return true;
            }
        });

        // Same mirroring as for image quality, using the video quality key.
        lpVideoQuality.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newString) {
                Log.d("newValueSettings" , (String)newString);
                shareprefs.edit()
                        .putString(getResources().getString(R.string.Key_media_downloaded_video_quality) , (String)newString)
                        .commit();

                return true;
            }
        });

    }

    /**
     * Deletes only the direct entries of the folder. File.delete fails on a directory that still
     * has content, and each failed entry shows its own error toast. The completion toast is shown
     * every time, even when the folder is missing or some deletions failed.
     */
    private void clearDownloadFolder()
    {
        String mPath = "/sdcard/Likes/";

        File mBase = new File(mPath);
        // listFiles() returns null when the folder does not exist
        File[] files = mBase.listFiles();
        if (files != null) {
            for (File f : files) {
                boolean deleted = f.delete();
                if (!deleted) {
                    Toast.makeText(getActivity().getApplicationContext(),"Error during deleting media...",Toast.LENGTH_SHORT).show();
                }
            }
        }

        Toast.makeText(getActivity().getApplicationContext(),"Deleting is completed.",Toast.LENGTH_SHORT).show();
    }
}
