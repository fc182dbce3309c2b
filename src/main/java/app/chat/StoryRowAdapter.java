/*
 * Binds a horizontal RecyclerView row of stories, sizing each cell from the screen dimensions and
 * filling cover, title, author, progress and lock state. onCreateViewHolder inflates the row
 * layout and loads the tutorial preferences that the click handler later reads. ItemViewHolder
 * looks up the views once and applies the text colour and progress tint, and onBindViewHolder
 * fills them for each position. Progress comes from a JSON list saved in per-title
 * SharedPreferences. Reward-locked stories stay blurred until their stored reward flag is false.
 * Taps either notify the StoryListener of a locked story or start the chapter description screen
 * with the story and ticker in a Bundle.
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public class StoryRowAdapter extends RecyclerView.Adapter<StoryRowAdapter.ItemViewHolder> {

    /**
     * The caller's list is kept by reference, so item count and bound data follow it.
     */
    private ArrayList<Story> stories=new ArrayList<>();
    private Context context;
    private Activity activity;
    private ImageLoader imageLoader;
    private ArrayList<Integer> progressList =new ArrayList<>();
    /**
     * Divisor for the bar value; with 100 the percentage equals the raw count of saved entries.
     */
    int progressScale=100;
    private StoryListener listener;
    private String language="";
    String storyId;
    String coverFolder;
    String storyVersion;
    String storyTitle;
    String storyAuthor;
    String storyDescription;
    String storyCategory;
    String storyRewardLocked;
    Story selectedStory;
    int screenHeight;
    int screenWidth;
    /**
     * Set in onCreateViewHolder, which RecyclerView runs before any bind, so it is ready when a
     * click handler reads it.
     */
    SharedPreferences tutorialPrefs;
    SharedPreferences rewardPrefs;
    private Ticker ticker;

    public StoryRowAdapter(ArrayList<Story> stories, Context context, Activity activity, StoryListener listener, Ticker ticker) {
        this.stories = stories;
        this.context=context;
        this.activity=activity;
        this.listener=listener;
        this.ticker=ticker;
    }
    /**
     * Looks up the progress list under the story title, used as both preferences file name and
     * key. It counts the entries and scales them: 12 entries give 12*100/100 = 12. An unparseable
     * or missing value counts as 0.
     */
    private int getProgressPercent(int position){
        String storyNameProgress= stories.get(position).title;
        SharedPreferences prefs = activity.getSharedPreferences(storyNameProgress, Context.MODE_PRIVATE);
        String json = prefs.getString(storyNameProgress, "");
        progressList = parseProgressList(json);
        int progress;
        if(progressList ==null){
            progress=0;
        }
        else{
            progress = progressList.size();
        }
        if(progressScale !=0){
            return progress *100/ progressScale;
        }
        else{
            return 0;
        }
    }

    /**
     * Returns the pre-made empty list if Gson throws; Gson returns null for an empty string, which
     * getProgressPercent maps to 0.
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

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, final int position) {
        // Screen size is read again on every bind so each cell can be sized as a share of the
        // display.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        // Example: on a 1080 by 1920 display the cover gets at least 324 by 576 pixels, and the
        // title is 270 pixels wide.
        viewHolder.coverImage.setMinimumWidth(screenWidth*30/100);
        viewHolder.coverImage.setMinimumHeight(screenHeight*30/100);
        viewHolder.progressBar.getLayoutParams().width=screenWidth*30/100;
        viewHolder.titleText.getLayoutParams().width=screenWidth*25/100;
        imageLoader=new ImageLoader(activity);
            // Builds the cover path from the base path and the story folder, for example
            // "/data/s1/cover.jpg".
            String path=AppConfig.basePath+"/"+stories.get(position).folder+"/cover.jpg";
            boolean blurred;
            // A reward story counts as locked unless title plus "StoryVideoReward" holds false;
            // the default is true. A null rewardLocked would throw in the equals check.
            rewardPrefs=context.getSharedPreferences("StoryModeVideoReward", Context.MODE_PRIVATE);

            // Reward stories stay locked until their video reward has been watched
            if (stories.get(position).rewardLocked.equals("true")){
                blurred=rewardPrefs.getBoolean(stories.get(position).title+"StoryVideoReward", true);
                if(blurred){
                    viewHolder.lockIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.lockIcon.setVisibility(View.INVISIBLE);
                }
            }else{
                blurred=false;
                viewHolder.lockIcon.setVisibility(View.INVISIBLE);
            }
        // Blurs the cover with the same flag that sets the lock icon, so they always match for
        // this row.
        imageLoader.loadMaybeBlurredFromActivity(viewHolder.coverImage, path, blurred);
        // The gradient overlay is given the same 30 percent of width and height as the cover.
        RelativeLayout.LayoutParams gradientParams = new RelativeLayout.LayoutParams(screenWidth*30/100,screenHeight*30/100);
        viewHolder.gradientView.setLayoutParams(gradientParams);
        viewHolder.titleText.setText(stories.get(position).title);
        viewHolder.progressBar.setProgress(getProgressPercent(position));
        viewHolder.byText.setText(stories.get(position).author);
        // Copied into a final local so the anonymous listener can capture it.
        final boolean finalBlurred = blurred;
        // The click handler captures the position passed to this bind call.
        viewHolder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(finalBlurred==true){
                    listener.onLockedStoryClick(stories.get(position).title);
                }else{
                // Relies on tutorialPrefs from onCreateViewHolder; the language value read here is
                // not used further in this handler.
                language=tutorialPrefs.getString("choosen_language", "");
                storyId=stories.get(position).id;
                coverFolder=stories.get(position).folder;
                storyCategory= stories.get(position).category;
                storyVersion=stories.get(position).version;
                storyTitle=stories.get(position).title;
                storyAuthor=stories.get(position).author;
                storyDescription=stories.get(position).description;
                storyRewardLocked= stories.get(position).rewardLocked;

                listener.onStoryOpen();
                // A fresh Story built from the entry's fields is what gets parcelled.
                selectedStory = new Story(storyId, coverFolder, storyVersion,storyTitle,storyAuthor, storyDescription, storyCategory, storyRewardLocked);
                MainActivity.loadState="notFirst";
                AppConfig.storySelected =true;
                Intent intent = new Intent(context, Story_chapter_description.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("StoryToPass", selectedStory);
                bundle.putParcelable("TickerToPass", ticker);
                // The receiver must unpack "StoryPass", then "StoryToPass" and "TickerToPass".
                intent.putExtra("StoryPass", bundle);

                context.startActivity(intent);
            }}
        });
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.horizontal_normal_item, viewGroup, false);
        tutorialPrefs=context.getSharedPreferences("Tutorials", Context.MODE_PRIVATE);
        language=tutorialPrefs.getString("choosen_language", "");
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }
    @Override
    public void onViewRecycled(ItemViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Caches the row's views once per holder so binds do not repeat findViewById, and applies
     * colours that stay the same for every row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        ImageView gradientView;
        TextView titleText;
        TextView byText;
        ProgressBar progressBar;
        RelativeLayout gradientLayout;
        ImageView lockIcon;
        public ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.imageViewNormalPicture);
            titleText = itemView.findViewById(R.id.textViewNormalText);
            titleText.setTextColor(Color.parseColor(AppConfig.textColor));
            byText = itemView.findViewById(R.id.textViewNormalBy);
            byText.setTextColor(Color.parseColor(AppConfig.textColor));
            progressBar = itemView.findViewById(R.id.progressBar1);
            gradientView=itemView.findViewById(R.id.gradient);
            gradientLayout=itemView.findViewById(R.id.gradientLayout);
            lockIcon=itemView.findViewById(R.id.imageViewLock);
            // Tints both the determinate and indeterminate drawables so the bar keeps the same
            // colour in either mode.
            progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#007AFF"), PorterDuff.Mode.SRC_IN);
            progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#007AFF"), PorterDuff.Mode.SRC_IN);
        }
    }
}
