/*
 * Builds the pages of a horizontal pager of featured stories, one page per entry in the supplied
 * story list. For each page it inflates the featured item layout, loads the cover from the
 * configured base path, shows the title and author, and fills a progress bar from the story's
 * saved progress list in SharedPreferences. Stories flagged as reward-locked show a lock icon and
 * a blurred cover until a stored flag says otherwise. Tapping a locked cover reports it to the
 * StoryListener; tapping an unlocked one packs the story and ticker into a Bundle and starts the
 * chapter description screen.
 */
package app.chat;

import listeners.StoryListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import config.AppConfig;

import model.Story;
import model.Ticker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallezo.smsstory_android.MainActivity;
import com.tallezo.smsstory_android.Story_chapter_description;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;

import image.ImageLoader;

import java.util.ArrayList;

public class FeaturedPagerAdapter extends PagerAdapter {
    private Activity activity;
    /**
     * Holds the caller's list itself, not a copy, so page count and page contents follow later
     * changes to that list.
     */
    private ArrayList<Story> stories=new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Divisor used to turn the saved entry count into the bar value; it is set to 100 in
     * instantiateItem before its first use.
     */
    private int progressScale;
    private ImageLoader imageLoader;
    /**
     * Points at the bar of the page most recently built, so updateProgress always writes to that
     * page's bar.
     */
    private ProgressBar progressBar;
    private ArrayList<Integer> progressList =new ArrayList<>();
    private int progress=0;
    private String language="";
    private StoryListener listener;
    private String storyId;
    private String coverFolder;
    private String storyVersion;
    private String storyTitle;
    private String storyAuthor;
    private String storyDescription;
    private String storyCategory;
    private String storyRewardLocked;
    private Story selectedStory;
    /**
     * Tutorial preferences hold the chosen language; they are fetched again on every page build.
     */
    SharedPreferences tutorialPrefs;
    SharedPreferences rewardPrefs;
    private Ticker ticker;
    public FeaturedPagerAdapter(Activity activity, ArrayList<Story> stories, Context context, StoryListener listener, Ticker ticker) {
        this.activity = activity;
        this.stories = stories;
        this.context=context;
        this.listener=listener;
        this.ticker=ticker;
    }
    /**
     * Decodes the saved JSON array of integers; on a parse exception the empty list created first
     * is returned, and an empty or missing value comes back from Gson as null, which callers treat
     * as zero progress.
     */
    private ArrayList<Integer> parseProgressList(String json) {
        ArrayList<Integer> list = new ArrayList<>();
        Gson gson = new Gson();
        try{
            list  = gson.fromJson(json, new TypeToken<ArrayList<Integer>>(){}.getType());
        }catch (Exception e){

        }
        return list;
    }
    /**
     * The preferences file and the key inside it are both the story title, so two stories with the
     * same title share one progress record. progressBar must already be set, as instantiateItem
     * ensures.
     */
    public void updateProgress(int position){
        String storyNameProgress= stories.get(position).title;
        SharedPreferences prefs = context.getSharedPreferences(storyNameProgress, Context.MODE_PRIVATE);
        String json = prefs.getString(storyNameProgress, "");
        progressList = parseProgressList(json);
        if(progressList ==null){
            progress=0;
        }else{
            progress=progressList.size();
        }
        // Example: 7 saved entries give 7*100/100 = 7 on the bar; the zero check only guards the
        // division.
        if (progressScale!=0){
            progressBar.setProgress(progress*100/ progressScale);
        }else{
            progressBar.setProgress(0);
        }
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view returned by instantiateItem is the page key, so removing that object removes
        // the page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return stories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the inflated view itself as the
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=inflater.inflate(R.layout.view_pager_featured_item,container, false);
        // The language read here is overwritten again on click and not used for display.
        tutorialPrefs=context.getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        language=tutorialPrefs.getString("choosen_language", "");
        // Cover path example: a basePath of "/data" and a folder of "s1" give
        // "/data/s1/cover.jpg".
        String path=AppConfig.basePath+"/"+stories.get(position).folder+"/cover.jpg";
        ImageView pictureImageView=v.findViewById(R.id.imageViewFeaturedPicture);
        final ImageView lockImageView=v.findViewById(R.id.imageViewLock);
        TextView titleTextView=v.findViewById(R.id.textViewTitle);
        TextView subtitleTextView =v.findViewById(R.id.textViewBy);
        progressBar=v.findViewById(R.id.progressBar);
        progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#007AFF"), PorterDuff.Mode.SRC_IN);
        // Must be assigned before updateProgress runs, or the zero-scale branch would leave the
        // bar at 0.
        progressScale =100;
        updateProgress(position);
        final boolean blurred;
        rewardPrefs=context.getSharedPreferences("StoryModeVideoReward", Context.MODE_PRIVATE);

        // Reward stories stay locked until their video reward has been watched
        if (stories.get(position).rewardLocked.equals("true")){
            // The key is the title plus "StoryVideoReward"; with the default true, a reward story
            // stays locked until false has been stored under that key. A null rewardLocked would
            // throw on the equals call above.
            blurred=rewardPrefs.getBoolean(stories.get(position).title+"StoryVideoReward", true);
            if(blurred){
                lockImageView.setVisibility(View.VISIBLE);
            }else{
                lockImageView.setVisibility(View.INVISIBLE);
            }
        }else{
            blurred=false;
            lockImageView.setVisibility(View.INVISIBLE);
        }
        imageLoader=new ImageLoader(context);
        // The same flag decides both the blurred cover and the click behaviour, so icon, image and
        // tap always agree for this page.
        imageLoader.loadMaybeBlurred(pictureImageView,path, blurred);
        titleTextView.setTextColor(Color.parseColor(AppConfig.textColor));
        subtitleTextView.setTextColor(Color.parseColor(AppConfig.textColor));
        titleTextView.setText(stories.get(position).title);
        subtitleTextView.setText(stories.get(position).author);
        pictureImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the lock state captured when the page was built, not a fresh preference
                // read.
                if(blurred==true){
                    listener.onLockedStoryClick(stories.get(position).title);
                }else {
                    language = tutorialPrefs.getString("choosen_language", "");
                    AppConfig.storySelected = true;
                    final Intent intent = new Intent(context, Story_chapter_description.class);
                    storyId = stories.get(position).id;
                    coverFolder = stories.get(position).folder;
                    storyVersion = stories.get(position).version;
                    storyTitle = stories.get(position).title;
                    storyAuthor = stories.get(position).author;
                    storyDescription = stories.get(position).description;
                    storyCategory = stories.get(position).category;
                    storyRewardLocked = stories.get(position).rewardLocked;
                    listener.onStoryOpen();
                    // Rebuilds a Story from the selected entry's fields so the copy can be passed
                    // as a Parcelable.
                    selectedStory = new Story(storyId, coverFolder, storyVersion, storyTitle, storyAuthor, storyDescription, storyCategory, storyRewardLocked);
                    // Sets shared static state read elsewhere before the next screen starts.
                    MainActivity.loadState = "notFirst";
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("StoryToPass", selectedStory);
                    bundle.putParcelable("TickerToPass", ticker);
                    // The receiving activity must read the Bundle under "StoryPass", then
                    // "StoryToPass" and "TickerToPass" inside it.
                    intent.putExtra("StoryPass", bundle);
                    context.startActivity(intent);
                }
            }
        });
        // The page has to be added to the container before it is returned, because the pager does
        // not add it itself.
        container.addView(v);
        return v;
    }
}
