package braranex.instasaver.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.AdsHelper.AdManager;

/**
 * Plays files handed over through the static fields rather than intent extras, so the list and
 * position must be set before onCreate runs; start() sets both and then launches. Both are also
 * kept in the saved state, for a process that was killed in the background.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private BetterVideoPlayer player;

    /*
     Create a public static list of type file that will contain the list of videos to be played in this activity
    */
    public static List<File> videoList;

    /*
     Create a public static int of type int that will serve as the position to start from
    */
    public static int videoPosition;


    /*
     This method will set the static variables (videoList and the list of videos and videoPosition as the position in that list
       to start playing from) before launching the current activity

        Remember that the static variables have to be assigned before the activity launches
    */
    public static void start(Context context, List<File> videoList, int videoPosition) {
        VideoPlayerActivity.videoList = videoList;
        VideoPlayerActivity.videoPosition = videoPosition;

        // With a null context the fields are still overwritten but nothing is launched; a failed
        // launch is silently ignored.
        if (context != null) {
            try {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private void setupPlayer() {

        new AdManager(this).loadBanner(findViewById(R.id.rl_ad_view));

        /*
         In your layout of this activity, you need to have a BetterVideoPlayer, link it here
        */
        player = findViewById(R.id.player);

        /*
         use the setVideosList method of the BetterVideoPlayer, to set the list of videos

         Hint : videos are of type File
        */
        player.setVideosList(videoList);

        /*
         use the setVideosPosition method of the BetterVideoPlayer, to set the current position of the videos
        */
        player.setVideosPosition(videoPosition);

        /*
         Just pass in the current window
        */
        player.a(getWindow());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && videoList == null) {
            videoList = (List<File>) savedInstanceState.getSerializable("videoList");
            videoPosition = savedInstanceState.getInt("videoPosition");
        }
        setContentView(R.layout.activity_video_player);
        // setupPlayer looks up views in the inflated layout, so it has to follow setContentView.
        setupPlayer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("videoList", new ArrayList<>(videoList));
        outState.putInt("videoPosition", videoPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /*
         Let the BetterVideoPlayer know that the activity is paused
        */
        player.pause();
    }
}
