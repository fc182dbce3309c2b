/*
 * Renders a chat conversation of ChatMessage entries in a RecyclerView, one row per entry.
 * onBindViewHolder turns each entry's align into "l", "r" or "c", then sends entries with a
 * question to showQuestion and all others to bindMessage. Every row inflates one layout that holds
 * all variants (received, sent, middle text, center image, question), and binding switches
 * visibilities so the right variant shows. Message text is scanned for markers: "[*]" sets a
 * saveName flag and "{player.name}" is replaced, both through the per-story player prefs; "![...]"
 * carries an image path and "%[...]" a sound path. Answer picks, image taps, sound taps and input
 * locking are passed to the GameCallback and SoundCallback given to the constructor.
 */
package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listeners.GameCallback;
import listeners.SoundCallback;
import model.ChatMessage;
import com.myvirtualgirlfriendsimulatortextinggameparttwo.R;
import com.squareup.picasso.Picasso;
import image.ImageLoader;
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;
import config.AppConfig;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Holds no per-row data of its own; every binding reads the shared messages list by position.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder>{
        /**
         * Caches every view of list_item_message_column once, so binding only changes visibility,
         * text and listeners on them.
         */
        public class MessageViewHolder extends RecyclerView.ViewHolder {
            public TextView nameReceived,textReceived,nameSent,textSent,textMiddle,leftAnswer,rightAnswer,
                    questionTextReceived,questionNameReceived;
            ImageView imageReceive, imageSent, imageCenter, imageLeft,questionImageLeft, soundButtonReceive, soundButtonSent,soundLengthSent,soundLengthReceived;
            RelativeLayout soundSentHolder,soundReceiveHolder;
            public RelativeLayout layoutReceive,layoutQuestion,layoutSent,layoutMiddle,layoutImageCenter;
            public LinearLayout answersLayout;


            /**
             * Looks up each view by id; leftAnswer and rightAnswer are used right away, so the
             * layout must contain them or construction throws.
             */
            public MessageViewHolder(View view) {
                super(view);
                textReceived = view.findViewById(R.id.text_message_reicived);
                nameReceived = view.findViewById(R.id.text_message_reicivedName);
                imageLeft=view.findViewById(R.id.receive_image_left);
                questionImageLeft=view.findViewById(R.id.question_image_left);
                textSent = view.findViewById(R.id.text_message_send);
                nameSent= view.findViewById(R.id.text_message_sendName);

                textMiddle=view.findViewById(R.id.textViewTextMiddle);

                questionTextReceived=view.findViewById(R.id.question_text_message_reicived);
                questionNameReceived=view.findViewById(R.id.question_text_message_reicivedName);

                soundLengthSent=view.findViewById(R.id.imageViewSoundLenghtSent);
                soundLengthReceived=view.findViewById(R.id.imageViewSoundLenghtReceived);

                layoutReceive=view.findViewById(R.id.relativeLayoutReceive);
                layoutQuestion=view.findViewById(R.id.relativeLayoutQuestion);
                layoutSent=view.findViewById(R.id.relativeLayoutSent);
                layoutMiddle=view.findViewById(R.id.relativeLayoutMiddle);
                layoutImageCenter=view.findViewById(R.id.RelativeLayoutImageCenter);
                answersLayout=view.findViewById(R.id.linearLayoutAnswers);

                imageReceive = view.findViewById(R.id.imageViewReicive);
                imageSent = view.findViewById(R.id.imageView_message_send);
                imageCenter=view.findViewById(R.id.imageViewCenter);

                soundButtonReceive=view.findViewById(R.id.imageViewSoundButtonReceive);
                soundButtonSent=view.findViewById(R.id.imageViewSoundButtonSent);
                soundSentHolder=view.findViewById(R.id.rlSoundSentHolder);
                soundReceiveHolder=view.findViewById(R.id.rlSoundReceiveHolder);

                leftAnswer=view.findViewById(R.id.leftAnswer);
                rightAnswer=view.findViewById(R.id.rightAnswer);

                leftAnswer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                rightAnswer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }

            /**
             * Shows a two-answer question in place of a message: hides the message variants, shows
             * layoutQuestion and locks game input until one answer is confirmed by a second tap.
             */
            public void showQuestion(String[] answers,int[] jumps,String name,String color,String questionText){
                imageReceive.setVisibility(View.GONE);
                imageSent.setVisibility(View.GONE);
                layoutReceive.setVisibility(View.GONE);
                layoutMiddle.setVisibility(View.GONE);
                layoutSent.setVisibility(View.GONE);
                imageCenter.setVisibility(View.GONE);
                // Resets the minimum sizes that the image branches of bindMessage set, so a
                // recycled holder does not keep a large empty image area.
                imageReceive.setMinimumWidth(0);
                imageReceive.setMinimumHeight(0);
                imageSent.setMinimumWidth(0);
                imageSent.setMinimumHeight(0);
                layoutQuestion.setVisibility(View.VISIBLE);
                // Input stays disabled until one of the confirm branches below calls
                // setInputEnabled(true).
                gameCallback.setInputEnabled(false);
                // Stores the selected image folder in the adapter-level imagePath field, which all
                // holders share and which builds the avatar URL below.
                imagePrefs = context.getSharedPreferences("path for image", Context.MODE_PRIVATE);
                imagePath = imagePrefs.getString("path for image", "");
                // a "[*]" marker sets the saveName flag for this chat
                if(questionText.contains("[*]")){
                    prefsEditor=playerPrefs.edit();
                    prefsEditor.putBoolean("saveName",true);
                    prefsEditor.apply();
                    questionText=questionText.replace("[*]","");
                }else{
                    // Unlike bindMessage, a question always writes the flag, whatever its position
                    // in the list.
                    prefsEditor=playerPrefs.edit();
                    prefsEditor.putBoolean("saveName",false);
                    prefsEditor.apply();
                }
                if(questionText.contains("{player.name}")){
                    // Uses the stored playerName, or "Unknown" when none has been saved for this
                    // story.
                    questionText=questionText.replace("{player.name}",playerPrefs.getString("playerName","Unknown"));
                }
                questionNameReceived.setText(name);
                questionTextReceived.setText(questionText);
                questionTextReceived.setBackgroundResource(R.drawable.text_view_rounded_edge);
                // The cast assumes text_view_rounded_edge loads as a GradientDrawable; setting the
                // resource first gives getBackground that shape to recolor.
                GradientDrawable drawable = (GradientDrawable) questionTextReceived.getBackground();
                // As in bindMessage, a null or empty color leaves the bubble transparent.
                if (color == null || color.equals("")) {
                    drawable.setColor(Color.TRANSPARENT);
                } else {
                    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException on text it cannot parse.
                    drawable.setColor(Color.parseColor(color));
                }

                // Width share per answer: with screenWidth 1080 and two answers, (1080 - 20) / 2 =
                // 530. An empty answers array would divide by zero and throw ArithmeticException.
                int halfWidth=(screenWidth-20)/answers.length;

                // answers and jumps need at least two entries each. Only indices 0 and 1 are read.
                leftAnswer.setText(answers[0]);
                rightAnswer.setText(answers[1]);

                leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                // Avatar URL is basePath + "/" + folder + "/profile.jpg"; fit() makes Picasso wait
                // until questionImageLeft is measured and scale to its bounds.
                Picasso.get().load(AppConfig.basePath+"/"+imagePath+"/"+defaultImageName)
                        .transform(new RoundedCornersTransformation(R.dimen._10sdp, 5, RoundedCornersTransformation.CornerType.ALL))
                        .fit().into(questionImageLeft);

                // Both answers start in the unselected look, so a recycled holder shows no stale
                // highlight, and so do the counters.
                leftAnswer.setTextColor(Color.parseColor("#ffffff"));
                rightAnswer.setTextColor(Color.parseColor("#ffffff"));
                // The counters are adapter fields, so every holder shares them; resetting here
                // drops any half-finished selection.
                leftClicks=0;
                rightClicks=0;

                // first tap highlights an answer, a second tap on it confirms
                leftAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping left resets the right counter, so only two taps in a row on the
                        // same answer confirm. For example, left, right, left leaves leftClicks at
                        // 1 and only highlights.
                        leftClicks++;
                        rightClicks=0;
                        if(leftClicks<2){
                            leftAnswer.setTextColor(Color.parseColor("#000000"));
                            leftAnswer.setBackgroundResource(R.drawable.confirm_button);
                            rightAnswer.setTextColor(Color.parseColor("#ffffff"));
                            rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                            // Padding is set again after each background change, because a new
                            // background can replace the view's padding with the drawable's own.
                            leftAnswer.setPadding(30,30,30,30);
                            rightAnswer.setPadding(30,30,30,30);
                        }else{
                            // Passes the chosen text, its own jump and the other answer's jump, so
                            // the left answer sends jumps[0] then jumps[1].
                            gameCallback.onAnswerChosen(answers[0],jumps[0],jumps[1]);
                            gameCallback.setInputEnabled(true);
                            // Hides the question and puts both answers and both counters back in
                            // the unselected state for the next question.
                            layoutQuestion.setVisibility(View.GONE);
                            leftClicks=0;
                            rightClicks=0;
                            rightAnswer.setTextColor(Color.parseColor("#ffffff"));
                            rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                            leftAnswer.setTextColor(Color.parseColor("#ffffff"));
                            leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                            leftAnswer.setPadding(30,30,30,30);
                            rightAnswer.setPadding(30,30,30,30);
                       }
                    }
                });
                // Mirrors the left listener; a confirmed right answer sends answers[1] with
                // jumps[1] first and jumps[0] second.
                rightAnswer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rightClicks++;
                        leftClicks=0;
                        if(rightClicks<2){
                            rightAnswer.setTextColor(Color.parseColor("#000000"));
                            rightAnswer.setBackgroundResource(R.drawable.confirm_button);
                            leftAnswer.setTextColor(Color.parseColor("#ffffff"));
                            leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                            leftAnswer.setPadding(30,30,30,30);
                            rightAnswer.setPadding(30,30,30,30);
                       }else{
                            gameCallback.onAnswerChosen(answers[1],jumps[1],jumps[0]);
                            gameCallback.setInputEnabled(true);
                            layoutQuestion.setVisibility(View.GONE);
                            rightClicks=0;
                            leftClicks=0;
                            rightAnswer.setTextColor(Color.parseColor("#ffffff"));
                            rightAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                            leftAnswer.setTextColor(Color.parseColor("#ffffff"));
                            leftAnswer.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                            leftAnswer.setPadding(30,30,30,30);
                            rightAnswer.setPadding(30,30,30,30);
                        }
                    }
                });
            }
            /**
             * Binds a plain message in three steps: handle the "[*]" and "{player.name}" markers,
             * pick the received, sent or center layout from SenderAlign, then fill it with an
             * image, a sound button or text depending on markers in the message.
             */
            public void bindMessage(String message, String SenderAlign, int position){
                // Refreshes the shared folder field on each bind, since the received avatar loads
                // read MessageAdapter.this.imagePath below.
                imagePrefs = context.getSharedPreferences("path for image", Context.MODE_PRIVATE);
                imagePath = imagePrefs.getString("path for image", "");
                // The saveName flag goes to the per-chat player prefs. Only the newest message
                // writes it, so rebinding older ones keeps its setting.
                if(message.contains("[*]")){
                    if(position==messages.size()-1){
                        prefsEditor=playerPrefs.edit();
                        prefsEditor.putBoolean("saveName",true);
                        prefsEditor.apply();
                    }
                    message=message.replace("[*]","");
                }else if(position==messages.size()-1){
                    prefsEditor=playerPrefs.edit();
                    prefsEditor.putBoolean("saveName",false);
                    prefsEditor.apply();
                }
                // The placeholder is replaced in the local copy only, so the stored ChatMessage
                // text keeps its marker.
                if(message.contains("{player.name}")){
                    message=message.replace("{player.name}",playerPrefs.getString("playerName","Unknown"));
                }
                // Only "l" and "r" have their own cases; onBindViewHolder sends "c" for everything
                // else, which lands in default.
                switch (SenderAlign){
                    case "l":
                        layoutReceive.setVisibility(View.VISIBLE);
                        layoutQuestion.setVisibility(View.GONE);
                        layoutMiddle.setVisibility(View.GONE);
                        layoutSent.setVisibility(View.GONE);
                        layoutImageCenter.setVisibility(View.GONE);
                        // A name of "$" shows an empty name label; the name must not be null here,
                        // since equals is called on it.
                        if(messages.get(position).name.equals("$")){
                            nameReceived.setText("");
                        }else{
                            nameReceived.setText(messages.get(position).name);
                        }
                        // Caps bubble width at half the screen, for example 540 px on a 1080 px
                        // wide screen.
                        textReceived.setMaxWidth((screenWidth/2));
                        break;
                    case "r":
                        layoutReceive.setVisibility(View.GONE);
                        layoutQuestion.setVisibility(View.GONE);
                        layoutMiddle.setVisibility(View.GONE);
                        layoutImageCenter.setVisibility(View.GONE);
                        layoutSent.setVisibility(View.VISIBLE);
                        if(messages.get(position).name.equals("$")){
                            nameSent.setText("");
                        }else{
                        nameSent.setText(messages.get(position).name);
                        }
                        textSent.setMaxWidth((screenWidth/2));
                        break;
                    // Center rows show messages.get(position).text directly, so "[*]" and
                    // "{player.name}" are not replaced in textMiddle.
                    default:
                        layoutReceive.setVisibility(View.GONE);
                        layoutQuestion.setVisibility(View.GONE);
                        if(messages.get(position).name==null||messages.get(position).name.equals("")) {
                            layoutImageCenter.setVisibility(View.VISIBLE);
                        }else{
                            layoutMiddle.setVisibility(View.VISIBLE);
                        }
                        layoutMiddle.setVisibility(View.GONE);
                        layoutSent.setVisibility(View.GONE);
                        textMiddle.setText(messages.get(position).text);
                        break;
                }
                // Content views are only set for a non-empty message.
                if(message.length()>0){
                    // "![...]" holds an image path, "%[...]" a sound path
                    String[] separated = message.split(Pattern.quote("!["));
                    String imagePath = null;
                    if (separated.length > 1) {
                        // Takes the text after the first "![" up to the next "]": "hi ![pic.jpg]
                        // there" splits into "hi " and "pic.jpg] there", giving "pic.jpg".
                        imagePath= separated[1].split(Pattern.quote("]"))[0];
                    }
                    String[] separatedSound = message.split(Pattern.quote("%["));
                    // Starts empty, so a message without "%[" fails the length check below and is
                    // shown as text.
                    String SoundPath="";
                    if (separatedSound.length > 1) {
                        SoundPath= separatedSound[1].split(Pattern.quote("]"))[0];
                    }
                    // When both markers appear, the image wins and the sound marker is ignored.
                    if(imagePath!=null){
                        // Sound holders are hidden because a recycled holder may still show one
                        // from an earlier row.
                        soundSentHolder.setVisibility(View.GONE);
                        soundReceiveHolder.setVisibility(View.GONE);
                        SharedPreferences imagePrefs = context.getSharedPreferences("path for image", Context.MODE_PRIVATE);
                        String selectedImage = imagePrefs.getString("path for image", "");
                        boolean reward=false;
                        // A "$" in the path drops its first character; a path already holding
                        // basePath is used as is, otherwise it is placed under basePath and the
                        // selected folder. For example, "$a.jpg" with folder "s1" becomes basePath
                        // + "/s1/a.jpg".
                        if(imagePath.contains("$")){
                            if(imagePath.contains(AppConfig.basePath)) {
                                imagePath = imagePath.substring(1);
                            }else {
                                imagePath = AppConfig.basePath+"/" + selectedImage + "/" + imagePath.substring(1);
                            }
                            // Splitting on basePath and taking img[1] gives the part after it,
                            // here "/s1/a.jpg", used as the key in the ImageVideoReward prefs.
                            String[] img=imagePath.split(Pattern.quote(AppConfig.basePath));
                            SharedPreferences imageRewardPrefs=context.getSharedPreferences("ImageVideoReward", Context.MODE_PRIVATE);
                            // A path with no stored entry counts as true.
                            reward= imageRewardPrefs.getBoolean(img[1],true);
                        }else{
                            if(!imagePath.contains(AppConfig.basePath)) {
                                // Relative paths without "$" get the same basePath and folder
                                // prefix, so both branches produce a full URL.
                                imagePath =  AppConfig.basePath+"/" + selectedImage + "/" + imagePath;
                            }
                            String[] img=imagePath.split(Pattern.quote(AppConfig.basePath));
                            SharedPreferences imageRewardPrefs=context.getSharedPreferences("ImageVideoReward", Context.MODE_PRIVATE);
                            reward=imageRewardPrefs.getBoolean(img[1],true);

                        }
                        // Copies into effectively final locals so the click listeners below can
                        // capture them.
                        boolean finalReward = reward;
                        String clickImagePath=imagePath;
                        if(SenderAlign.equals("r")){
                            textSent.setVisibility(View.GONE);
                            textSent.setText("");
                            textSent.setBackgroundColor(Color.TRANSPARENT);
                            imageSent.setVisibility(View.VISIBLE);
                            // Minimum size is 50% by 70% of screen width, for example 540 by 756
                            // px when the width is 1080.
                            imageSent.setMinimumWidth(screenWidth * 50 / 100);
                            imageSent.setMinimumHeight(screenWidth * 70 / 100);

                            // A new ImageLoader is made on each bind and kept in the adapter
                            // field, so the field holds the most recent one.
                            imageLoader = new ImageLoader(context);
                            imageLoader.loadWatermarked(
                                    imageSent,
                                    imagePath,      // full path yahan
                                    messages.get(position).color,
                                    reward
                            );

                            imageSent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reports the full path, row position and reward flag to the
                                    // game on tap.
                                    gameCallback.onImageClick(clickImagePath,position,finalReward);
                                }
                            });

                        } else if (SenderAlign.equals("l")) {
                            textReceived.setVisibility(View.GONE);
                            textReceived.setText("");
                            textReceived.setBackgroundColor(Color.TRANSPARENT);
                            imageReceive.setVisibility(View.VISIBLE);
                            imageReceive.setMinimumWidth(screenWidth * 50 / 100);
                            imageReceive.setMinimumHeight(screenWidth * 70 / 100);
                            // Uses MessageAdapter.this.imagePath, the selected folder, because the
                            // local imagePath here holds the message image's full path.
                            Picasso.get().load(AppConfig.basePath+"/"+MessageAdapter.this.imagePath+"/"+defaultImageName)
                                    .transform(new RoundedCornersTransformation(R.dimen._10sdp, 5, RoundedCornersTransformation.CornerType.ALL))
                                    .fit().into(imageLeft);
                            imageLoader = new ImageLoader(context);
                            imageLoader.loadWatermarked(
                                    imageReceive,
                                    imagePath,      // full path yahan
                                    messages.get(position).color,
                                    reward
                            );
                            imageReceive.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gameCallback.onImageClick(clickImagePath,position, finalReward);
                                }
                            });
                        } else {
                            // Rows that are neither "l" nor "r" show the image centered at 70% by
                            // 80% of screen width, for example 756 by 864 px at 1080.
                            layoutImageCenter.setVisibility(View.VISIBLE);
                            imageCenter.setVisibility(View.VISIBLE);
                            imageCenter.setMinimumWidth(screenWidth * 70 / 100);
                            imageCenter.setMinimumHeight(screenWidth * 80 / 100);
                            imageLoader = new ImageLoader(context);
                            imageLoader.loadWatermarked(
                                    imageCenter,
                                    imagePath,      // full path yahan
                                    messages.get(position).color,
                                    reward
                            );
                            imageCenter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gameCallback.onImageClick(clickImagePath,position, finalReward);
                                }
                            });
                        }
                    } else {
                        // no image, check for a sound clip
                        if(SoundPath.length()>1){
                            imageReceive.setVisibility(View.GONE);
                            imageSent.setVisibility(View.GONE);
                            SharedPreferences imagePrefs = context.getSharedPreferences("path for image", Context.MODE_PRIVATE);
                            String selectedImage = imagePrefs.getString("path for image", "");
                            // Sound paths are always placed under basePath and the selected
                            // folder; unlike images, no "$" or full-path form is handled.
                            String soundUrl = AppConfig.basePath+"/" + selectedImage + "/" + SoundPath;
                            if (SenderAlign.equals("r")) {
                                textSent.setVisibility(View.GONE);
                                soundSentHolder.setVisibility(View.VISIBLE);
                                soundReceiveHolder.setVisibility(View.GONE);
                                soundButtonSent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The listener reads the name at tap time from the shared
                                        // list through the captured position.
                                        soundCallback.onSoundClick(true, soundUrl, messages.get(position).name);
                                    }
                                });
                                // The sound holder is colored like a text bubble: transparent for
                                // a null or empty color, parsed otherwise.
                                soundSentHolder.setBackgroundResource(R.drawable.text_view_rounded_edge);
                                GradientDrawable drawable = (GradientDrawable) soundSentHolder.getBackground();
                                if (messages.get(position).color == null || messages.get(position).color.equals("")) {
                                    drawable.setColor(Color.TRANSPARENT);
                                } else {
                                    drawable.setColor(Color.parseColor(messages.get(position).color));
                                }
                            } else if (SenderAlign.equals("l")) {
                                textReceived.setVisibility(View.GONE);
                                soundSentHolder.setVisibility(View.GONE);
                                soundReceiveHolder.setVisibility(View.VISIBLE);
                                // Loads the sender avatar for received sound rows, with a corner
                                // margin of 1 where the other avatar loads use 5.
                                Picasso.get().load(AppConfig.basePath+"/"+MessageAdapter.this.imagePath+"/"+defaultImageName)
                                        .transform(new RoundedCornersTransformation(R.dimen._10sdp, 1, RoundedCornersTransformation.CornerType.ALL))
                                        .fit().into(imageLeft);
                                soundButtonReceive.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        soundCallback.onSoundClick(true, soundUrl, messages.get(position).name);
                                    }
                                });
                                soundReceiveHolder.setBackgroundResource(R.drawable.text_view_rounded_edge);
                                GradientDrawable drawable = (GradientDrawable) soundReceiveHolder.getBackground();
                                if (messages.get(position).color == null || messages.get(position).color.equals("")) {
                                    drawable.setColor(Color.TRANSPARENT);
                                } else {
                                    drawable.setColor(Color.parseColor(messages.get(position).color));
                                }
                            } else {
                                // Center rows with a sound marker show their raw text in the
                                // middle layout instead of a sound button.
                                layoutMiddle.setVisibility(View.VISIBLE);
                                imageCenter.setVisibility(View.GONE);
                                textMiddle.setBackgroundColor(Color.TRANSPARENT);
                                textMiddle.setText(messages.get(position).text);
                            }
                        }else{
                            // Plain text: hides image and sound views that a recycled holder may
                            // still show from another row.
                            imageReceive.setVisibility(View.GONE);
                            imageSent.setVisibility(View.GONE);
                            soundSentHolder.setVisibility(View.GONE);
                            soundReceiveHolder.setVisibility(View.GONE);
                            if (SenderAlign.equals("r")) {
                                textSent.setVisibility(View.VISIBLE);
                                // Sent and received bubbles show the processed message, with
                                // markers removed and the player name filled in.
                                textSent.setText(message);
                                textSent.setBackgroundResource(R.drawable.text_view_rounded_edge);
                                GradientDrawable drawable = (GradientDrawable) textSent.getBackground();
                                if (messages.get(position).color == null || messages.get(position).color.equals("")) {
                                 drawable.setColor(Color.TRANSPARENT);
                                } else {
                                    drawable.setColor(Color.parseColor(messages.get(position).color));
                                }
                            } else if (SenderAlign.equals("l")) {
                                textReceived.setVisibility(View.VISIBLE);
                                textReceived.setText(message);
                                textReceived.setBackgroundResource(R.drawable.text_view_rounded_edge);
                                GradientDrawable drawable = (GradientDrawable) textReceived.getBackground();
                                // Received text rows also load the sender avatar from the selected
                                // folder.
                                Picasso.get().load(AppConfig.basePath+"/"+MessageAdapter.this.imagePath+"/"+defaultImageName)
                                        .transform(new RoundedCornersTransformation(R.dimen._10sdp, 5, RoundedCornersTransformation.CornerType.ALL))
                                        .fit().into(imageLeft);
                                if (messages.get(position).color == null || messages.get(position).color.equals("")) {
                                    drawable.setColor(Color.TRANSPARENT);
                                } else {
                                    drawable.setColor(Color.parseColor(messages.get(position).color));
                                }
                            } else {
                                // Center rows show the stored text with a transparent background.
                                layoutMiddle.setVisibility(View.VISIBLE);
                                imageCenter.setVisibility(View.GONE);
                                textMiddle.setBackgroundColor(Color.TRANSPARENT);
                                textMiddle.setText(messages.get(position).text);
                            }
                        }
                    }
                }
            }
        }
        /**
         * Replaced by the caller's list in the constructor, so the adapter reads that same list
         * and sees its later changes.
         */
        private ArrayList<ChatMessage> messages = new ArrayList<>();
        /**
         * Used for pixel sizes: half of it caps bubble width and fractions of it set image minimum
         * sizes.
         */
        int screenWidth;
        /**
         * Tap counters for the question answers; shared by all holders rather than kept per row.
         */
        private int leftClicks=0;
        private int rightClicks=0;
        private Context context;
        /**
         * Selected image folder read from the "path for image" prefs, reloaded on each bind and
         * used in avatar URLs.
         */
        private String imagePath;
        private ImageLoader imageLoader;
        private String language;
        private String storyTitle;
        private String author;
        SharedPreferences imagePrefs;
        SharedPreferences.Editor prefsEditor;
        /**
         * Per-story prefs holding the saveName flag and the stored playerName.
         */
        SharedPreferences playerPrefs;
        private boolean busy=false;
        private int videoWatched=0;
        /**
         * File name appended to the selected folder to build the sender avatar URL.
         */
        private String defaultImageName="profile.jpg";
        private SoundCallback soundCallback;
        private LayoutInflater inflater;
        GameCallback gameCallback;
    /**
     * The player prefs file name joins storyTitle, language and author, so each combination keeps
     * its own saveName flag and player name; for example "story", "en" and "x" give "storyenx".
     */
    public MessageAdapter(Context context, ArrayList<ChatMessage> conversationMessages,int screenWidth, GameCallback callback,int videoWatched,SoundCallback soundCallback,String storyTitle,String language,String author) {
        this.context = context;
        this.messages = conversationMessages;
         inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.screenWidth=screenWidth;
        this.gameCallback=callback;
        this.videoWatched=videoWatched;
        this.soundCallback=soundCallback;
        this.storyTitle=storyTitle;
        this.language=language;
        this.author=author;
        playerPrefs=context.getSharedPreferences(storyTitle+language+author, Context.MODE_PRIVATE);
    }
        @Override
        public void onBindViewHolder(MessageViewHolder holder, final int position) {
           String senderAlign="";
           switch(messages.get(position).align){
                case"l":
                    senderAlign="l";
                    break;
                case"r":
                    senderAlign="r";
                    break;
               default:
                   senderAlign="c";
        }
        // An empty align also clears the middle text background before binding.
        if(messages.get(position).align.equals("")){
            senderAlign="c";
            holder.textMiddle.setBackgroundColor(Color.TRANSPARENT);
        }
            // Entries with a question take the question path, with the entry's text as the
            // question text and its name and color for the bubble.
            if(messages.get(position).question==null) {
             holder.bindMessage(messages.get(position).text, senderAlign, position);
            }else{
                holder.showQuestion(messages.get(position).question.answers, messages.get(position).question.jumps, messages.get(position).name, messages.get(position).color,messages.get(position).text);
           }
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout params but without attaching, since RecyclerView
            // adds the row view itself.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_message_column, parent, false);

            return new MessageViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of throwing.
            if(messages!=null) {
                return messages.size();
            } else {
                return 0;
            }
        }
}
