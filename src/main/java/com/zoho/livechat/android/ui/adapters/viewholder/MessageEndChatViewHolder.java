/*
 * Binds the row that closes a chat in a RecyclerView. Depending on the message status, it shows
 * either a rating-and-feedback form or a summary of what was submitted, and for the most recent
 * chat it adds continue-chat and email-transcript links. The constructor looks up every child view
 * once, and render then sets content and visibility from the message meta, its status and the
 * rating/feedback switches in LiveChatUtil. The rating field is shared by render, the face click
 * listeners, the text watcher, the submit listener and setRatingSelection, so each reads the
 * latest tap when it fires. The private getters build a new rounded GradientDrawable on every
 * call.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.zoho.commons.SystemMessage;
import com.zoho.livechat.android.R;
import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.config.DeviceConfig;
import com.zoho.livechat.android.constants.UrlUtil;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.models.SalesIQMessage;
import com.zoho.livechat.android.parser.DynamicVariableParser;
import com.zoho.livechat.android.provider.ZohoLDContract;
import com.zoho.livechat.android.ui.listener.MessagesItemClickListener;
import com.zoho.livechat.android.utils.LiveChatUtil;
import com.zoho.livechat.android.utils.ResourceUtil;
import com.zoho.livechat.android.utils.SendVisitorFeedbackUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Keeps the chat and listener given at construction and uses that same chat for every render call,
 * so the holder must only be bound to messages of that chat.
 */
public class MessageEndChatViewHolder extends RecyclerView.ViewHolder{

    private ImageView avatarView,afterSenderAvatar, afterRateIcon;
    private RelativeLayout msgTypesContainer,afterRateView;
    private FrameLayout feedbackAfterContainer;
    private LinearLayout feedbackLayout, ratingView, feedbackRatingParent, feedbackAfterLayout, goodLayout, badLayout, wowLayout, emailParent;
    private TextView feedbacktextview, continueChatView, emailView, timeTextView, afterTimeTextView, feedbackAfterTextView;
    private EditText  feedbackEditText;
    private Button  submitButton;
    private View feedbackSeparator;
    /**
     * Selected rating: 0 means none, and the three faces set 1, 3 or 5. render seeds it from the
     * message meta and setRatingSelection overwrites it; the listeners read it when they fire, not
     * when the row is bound.
     */
    private int rating;

    private SalesIQChat chat;
    private MessagesItemClickListener listener;

    /**
     * Looks up two parallel view sets: the input form (msg_container, rating faces, edit text,
     * submit) and the summary shown afterwards (msg_container_after and its avatar, badge and
     * time).
     */
    public MessageEndChatViewHolder(final View itemView, SalesIQChat chat, MessagesItemClickListener listener) {
        super(itemView);
        this.chat = chat;
        this.listener = listener;
        avatarView = (ImageView) itemView.findViewById(R.id.sender_avatar);
        msgTypesContainer = (RelativeLayout) itemView.findViewById(R.id.msg_container);
        feedbackLayout = (LinearLayout)itemView.findViewById(R.id.feedback_parent);
        feedbacktextview = (TextView) itemView.findViewById(R.id.feedback_text);
        continueChatView = (TextView)itemView.findViewById(R.id.endchat_info);
        emailView = (TextView)itemView.findViewById(R.id.email_transcript);
        feedbackSeparator = itemView.findViewById(R.id.feedback_separator);
        emailParent = (LinearLayout)itemView.findViewById(R.id.email_parent);

        timeTextView = (TextView)itemView.findViewById(R.id.feedback_time);

        feedbackRatingParent = (LinearLayout)itemView.findViewById(R.id.feedback_rating_parent);
        ratingView = (LinearLayout)itemView.findViewById(R.id.rating_view);
        badLayout = (LinearLayout)itemView.findViewById(R.id.bad_layout);
        goodLayout = (LinearLayout)itemView.findViewById(R.id.good_layout);
        wowLayout = (LinearLayout)itemView.findViewById(R.id.wow_layout);

        feedbackEditText = (EditText) itemView.findViewById(R.id.feedback_edittext);
        submitButton = (Button) itemView.findViewById(R.id.feedback_submit);

        feedbackAfterContainer = (FrameLayout) itemView.findViewById(R.id.msg_container_after);
        feedbackAfterLayout = (LinearLayout)itemView.findViewById(R.id.feedback_after_layout);
        feedbackAfterTextView = (TextView)itemView.findViewById(R.id.feedback_text_after);
        afterSenderAvatar = (ImageView) itemView.findViewById(R.id.after_sender_avatar);
        afterRateView = (RelativeLayout)itemView.findViewById(R.id.after_rate_view);
        afterRateIcon = (ImageView)itemView.findViewById(R.id.after_rate_icon);
        afterTimeTextView = (TextView)itemView.findViewById(R.id.feedback_after_time);
    }

    public void render(final SalesIQMessage currentMessage) {
        // With no meta, or with both rating and feedback switched off, the whole feedback block is
        // hidden; the continue-chat section further down is handled in every case.
        if((currentMessage.getMeta() == null || (!LiveChatUtil.canShowFeedback() && !LiveChatUtil.canShowRating()))) {
            feedbackLayout.setVisibility(View.GONE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            // Each container gets its own new drawable, so the two views never hold the same
            // instance.
            ViewCompat.setBackground(msgTypesContainer, getChatBackground());
            ViewCompat.setBackground(feedbackAfterContainer, getChatBackground());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) timeTextView.getLayoutParams();
            final LinearLayout.LayoutParams timeLayoutParams = (LinearLayout.LayoutParams) afterTimeTextView.getLayoutParams();
            // margin stays 0 unless an operator avatar is shown, and then both time labels are
            // indented by 50dp.
            int margin = 0;
            // The avatar is loaded only when operator images are allowed, the chat exists and its
            // image key is non-empty.
            if(LiveChatUtil.canShowOperatorImageInChat() && chat != null && chat.getAttenderImgkey() != null && chat.getAttenderImgkey().length() > 0) {
                Drawable placeholder = AppCompatResources.getDrawable(msgTypesContainer.getContext(), R.drawable.salesiq_vector_user_default);
                margin = DeviceConfig.dpToPx(50);
                // Caches in memory and on disk, crops the image to a circle, decodes as RGB_565 (2
                // bytes per pixel, no alpha), and shows the default user drawable while loading,
                // on failure and for an empty URI.
                final DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                        .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new CircleBitmapDisplayer())
                        .showImageOnFail(placeholder)
                        .showImageForEmptyUri(placeholder)
                        .showImageOnLoading(placeholder)
                .build();
                // The form avatar and the summary avatar get the same operator image, so whichever
                // layout is visible shows it.
                ImageLoader.getInstance().displayImage(UrlUtil.getOperatorImageUrl(chat.getAttenderImgkey()), avatarView, options);
                ImageLoader.getInstance().displayImage(UrlUtil.getOperatorImageUrl(chat.getAttenderImgkey()), afterSenderAvatar, options);
            }
            // setMargins sets the left edge and setMarginStart the start edge, so the indent also
            // holds in right-to-left layouts; top 4dp and bottom 16dp stay fixed.
            lp.setMargins(margin,DeviceConfig.dpToPx(4),0,DeviceConfig.dpToPx(16));
            // "hh:mm a" gives 12-hour time with a marker, e.g. a time of 14:05 becomes 02:05 PM;
            // the marker text follows the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            lp.setMarginStart(margin);
            timeLayoutParams.setMargins(margin,DeviceConfig.dpToPx(4),0,DeviceConfig.dpToPx(16));
            timeLayoutParams.setMarginStart(margin);
            String timeString = sdf.format(currentMessage.getStime());
            timeTextView.setText(timeString);
            afterTimeTextView.setText(timeString);
            // The resource may hold HTML line breaks, so both <br/> and <br> become newlines
            // before the text is passed with the chat id through DynamicVariableParser; chat must
            // be non-null from here on.
            String fedbackMsg = feedbacktextview.getContext().getString(R.string.livechat_feedback_thanksmsg).replace("<br/>", "\n").replace("<br>","\n");
            feedbacktextview.setText(DynamicVariableParser.getParsedString(chat.getChid(),fedbackMsg));
            rating = currentMessage.getMeta().getRating();
            // A NOTSENT status shows the input form and hides the summary; every other status
            // shows the summary instead.
            if(currentMessage.getStatus() == ZohoLDContract.MSGSTATUS.NOTSENT.value()) {
                feedbackAfterLayout.setVisibility(View.GONE);
                afterTimeTextView.setVisibility(View.GONE);
                feedbackRatingParent.setVisibility(View.VISIBLE);
                if(LiveChatUtil.canShowRating()) {
                    ratingView.setVisibility(View.VISIBLE);
                    // Listeners are set again on every bind and replace the previous ones; faces
                    // map bad to 1, good to 3 and wow to 5.
                    badLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setRatingSelection(1);
                        }
                    });

                    goodLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setRatingSelection(3);
                        }
                    });

                    wowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setRatingSelection(5);
                        }
                    });
                    // Restores the highlight for the stored rating; 0 leaves all three faces
                    // unselected.
                    setRatingSelection(rating);
                } else {
                    ratingView.setVisibility(View.GONE);
                }
                if(LiveChatUtil.canShowFeedback()) {
                    feedbackEditText.setVisibility(View.VISIBLE);
                    // The focused edit text gets the primary-colour stroke and any other state the
                    // plain stroke. The empty state array matches everything, so it has to be
                    // added last, because StateListDrawable uses the first match.
                    StateListDrawable stalistdrawable = new StateListDrawable();
                    stalistdrawable.addState(new int[]{android.R.attr.state_focused}, getSelectedRatingBackground());
                    stalistdrawable.addState(new int[]{}, getUnSelectedRatingBackground());
                    ViewCompat.setBackground(feedbackEditText, stalistdrawable);
                    // Recomputes the submit look after each edit. It is bright only with non-blank
                    // text plus, when rating is on, a non-zero rating. Example: rating on, rating
                    // 0, text "ok" stays dimmed until a face is tapped.
                    feedbackEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Trimming makes whitespace-only input count as empty.
                            int strlen = s.toString().trim().length();
                            if(((LiveChatUtil.canShowRating() && rating != 0) && strlen > 0) || !LiveChatUtil.canShowRating() && strlen > 0) {
                                ViewCompat.setBackground(submitButton,getSelectedSubmitBackground());
                            } else {
                                ViewCompat.setBackground(submitButton,getUnSelectedSubmitBackground());
                            }
                        }
                    });
                } else {
                    feedbackEditText.setVisibility(View.GONE);
                }
                // The submit button starts dimmed at bind time; only later face taps or text edits
                // brighten it.
                ViewCompat.setBackground(submitButton,getUnSelectedSubmitBackground());
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String feedback = feedbackEditText.getText().toString().trim();
                        // Sends in three cases: rating on with a rating and text; rating off with
                        // text; feedback off with a rating. Example: both on, rating 3, empty text
                        // sends nothing. With feedback off and rating 5, it sends 5 with an empty
                        // string.
                        if(((LiveChatUtil.canShowRating() && rating != 0) && feedback.length() > 0) || (!LiveChatUtil.canShowRating()  && feedback.length() > 0) || (!LiveChatUtil.canShowFeedback() && rating != 0)) {
                            LiveChatUtil.hideKeyboard(feedbackEditText);
                            // Hides the keyboard, then starts SendVisitorFeedbackUtil with the
                            // rating, trimmed text, chat id and visitor id; this listener does not
                            // switch the row to the summary itself.
                            new SendVisitorFeedbackUtil(rating,feedback,chat.getChid(),chat.getVisitorid()).start();
                        }
                    }
                });
            } else {
                feedbackAfterLayout.setVisibility(View.VISIBLE);
                afterTimeTextView.setVisibility(View.VISIBLE);
                feedbackRatingParent.setVisibility(View.GONE);
                ViewCompat.setBackground(feedbackAfterContainer, getChatBackground());
                // Branch order picks the combined text when both switches are on. In each branch a
                // system message from ZohoLiveChat.Chat.getMessage takes precedence over the
                // bundled string resource.
                if(LiveChatUtil.canShowRating() && LiveChatUtil.canShowFeedback()){
                    if(ZohoLiveChat.Chat.getMessage(SystemMessage.RATING_AND_FEEDBACK_COMPLETED) != null) {
                        feedbackAfterTextView.setText(ZohoLiveChat.Chat.getMessage(SystemMessage.RATING_AND_FEEDBACK_COMPLETED));
                    } else {
                        feedbackAfterTextView.setText(R.string.livechat_feedback_afterratingfeedback);
                    }
                } else if(LiveChatUtil.canShowRating()){
                    if(ZohoLiveChat.Chat.getMessage(SystemMessage.RATING_COMPLETED) != null) {
                        feedbackAfterTextView.setText(ZohoLiveChat.Chat.getMessage(SystemMessage.RATING_COMPLETED));
                    } else {
                        feedbackAfterTextView.setText(R.string.livechat_feedback_afterrating);
                    }
                } else if(LiveChatUtil.canShowFeedback()){
                    if(ZohoLiveChat.Chat.getMessage(SystemMessage.FEEDBACK_COMPLETED) != null) {
                        feedbackAfterTextView.setText(ZohoLiveChat.Chat.getMessage(SystemMessage.FEEDBACK_COMPLETED));
                    } else {
                        feedbackAfterTextView.setText(R.string.livechat_feedback_afterfeedback);
                    }
                }
                // The badge is hidden first so a recycled row does not keep the previous message's
                // badge; it is shown only for a positive rating.
                afterRateView.setVisibility(View.GONE);
                if(rating > 0) {
                    afterRateView.setVisibility(View.VISIBLE);
                    ViewCompat.setBackground(afterRateView,getRattedViewBackGround());
                    // 1 shows the bad icon, 3 the good icon, and any other positive value the wow
                    // icon.
                    if(rating == 1) {
                        afterRateIcon.setImageResource(R.drawable.salesiq_ic_bad);
                    } else if(rating == 3) {
                        afterRateIcon.setImageResource(R.drawable.salesiq_ic_good);
                    } else {
                        afterRateIcon.setImageResource(R.drawable.salesiq_ic_wow);
                    }
                }
            }
        }
        // Continue-chat and email links appear only when this chat's id matches the most recent
        // chat's id, ignoring case.
        if(chat.getChid().equalsIgnoreCase(LiveChatUtil.getRecentChat().getChid())) {
            continueChatView.setVisibility(View.VISIBLE);
            feedbackSeparator.setVisibility(View.VISIBLE);
            String string1 = continueChatView.getContext().getString(R.string.livechat_messages_continuechat_1);
            String string2 = continueChatView.getContext().getString(R.string.livechat_messages_continuechat_2);
            // The text is string1, a space, then string2, and the spans run from
            // string1.length()+1 to the end, so only string2 is clickable. Example: "Want more?"
            // (10 chars) gives a span from 11 to the end.
            SpannableString spannableString = new SpannableString(string1+" "+string2);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if(listener != null) {
                        // Tapping the second part asks the listener to continue the chat; nothing
                        // happens when no listener was given.
                        listener.onContinueChat();
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Opaque black with underline replaces the default link colour for the
                    // clickable part.
                    ds.setColor(0xff000000);
                    ds.setUnderlineText(true);
                }
            };
            spannableString.setSpan(clickableSpan, string1.length()+1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan mSpanBlack = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(mSpanBlack, string1.length()+1, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            continueChatView.setText(spannableString);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            continueChatView.setMovementMethod(LinkMovementMethod.getInstance());
            // The email link shows when meta is null or does not ask to hide it. When it is
            // hidden, the separator is hidden too, leaving only the continue-chat text.
            if(currentMessage.getMeta() == null || !currentMessage.getMeta().isHideEmailView()) {
                emailParent.setVisibility(View.VISIBLE);
                SpannableString emailspannableString = new SpannableString(emailView.getContext().getString(R.string.livechat_messages_email_title));
                ClickableSpan emailclickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onEmailTranscriptClick();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(0xff000000);
                        ds.setUnderlineText(true);
                    }
                };
                // Unlike the continue-chat text, the whole email title is clickable and coloured.
                emailspannableString.setSpan(emailclickableSpan, 0, emailspannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                emailspannableString.setSpan(mSpanBlack, 0, emailspannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                emailView.setText(emailspannableString);
                emailView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                emailParent.setVisibility(View.GONE);
                feedbackSeparator.setVisibility(View.GONE);
            }
        } else {
            // For any chat other than the most recent one, all three views are hidden.
            continueChatView.setVisibility(View.GONE);
            feedbackSeparator.setVisibility(View.GONE);
            emailParent.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides both avatars together; render never changes their visibility, so the caller
     * decides.
     */
    public void setAvatarVisibility(int visibility) {
        avatarView.setVisibility(visibility);
        afterSenderAvatar.setVisibility(visibility);
    }

    /**
     * Bubble background with 9dp corners, built anew for the form and summary containers.
     */
    private GradientDrawable getChatBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DeviceConfig.dpToPx(9));
        gradientDrawable.setColor(Color.parseColor("#eceff1"));
        return gradientDrawable;
    }

    /**
     * White fill with a 1.8dp fixed-colour stroke and 10dp corners; used for unselected faces and
     * the unfocused edit text.
     */
    private GradientDrawable getUnSelectedRatingBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DeviceConfig.dpToPx(10));
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(DeviceConfig.dpToPx(1.8f),Color.parseColor("#263f51b5"));
        return gradientDrawable;
    }

    /**
     * Same shape as the unselected one, but the stroke uses the primary colour from ResourceUtil
     * to mark the chosen face or the focused edit text.
     */
    private GradientDrawable getSelectedRatingBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DeviceConfig.dpToPx(10));
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(DeviceConfig.dpToPx(1.8f),ResourceUtil.fetchPrimaryColor(badLayout.getContext()));
        return gradientDrawable;
    }

    /**
     * Stores the rating and may brighten the submit button but never dims it. It then resets all
     * three faces and highlights the matching one. Example: tapping good with text "fine" stores
     * 3, brightens submit and highlights good. Values other than 1, 3 or 5 leave all faces
     * unselected.
     */
    private void setRatingSelection(int rating) {
        this.rating = rating;
        String feedback = feedbackEditText.getText().toString().trim();
        if(((LiveChatUtil.canShowRating() && rating != 0) && feedback.length() > 0) || (!LiveChatUtil.canShowRating()  && feedback.length() > 0) || (!LiveChatUtil.canShowFeedback() && rating != 0)) {
            ViewCompat.setBackground(submitButton,getSelectedSubmitBackground());
        }
        // One drawable instance is shared by all three faces as their unselected background.
        GradientDrawable Carddraw = getUnSelectedRatingBackground();
        ViewCompat.setBackground(badLayout,Carddraw);
        ViewCompat.setBackground(goodLayout,Carddraw);
        ViewCompat.setBackground(wowLayout,Carddraw);
        if(rating == 1) {
            ViewCompat.setBackground(badLayout,getSelectedRatingBackground());
        } else if(rating == 3) {
            ViewCompat.setBackground(goodLayout,getSelectedRatingBackground());
        } else if(rating == 5) {
            ViewCompat.setBackground(wowLayout,getSelectedRatingBackground());
        }
    }

    /**
     * Primary colour at alpha 95 of 255, roughly 37% opacity, gives the dimmed submit look.
     */
    private GradientDrawable getUnSelectedSubmitBackground(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DeviceConfig.dpToPx(20));
        gradientDrawable.setColor(ResourceUtil.fetchPrimaryColor(submitButton.getContext()));
        gradientDrawable.setAlpha(95);
        return gradientDrawable;
    }

    /**
     * Same 20dp pill in the primary colour at full opacity, the look of a submit that will send.
     */
    private GradientDrawable getSelectedSubmitBackground(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(DeviceConfig.dpToPx(20));
        gradientDrawable.setColor(ResourceUtil.fetchPrimaryColor(submitButton.getContext()));
        return gradientDrawable;
    }

    /**
     * Corner radii come in x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
     * so every corner is 20dp except bottom-right at 3dp; white fill with a thin light stroke.
     */
    private GradientDrawable getRattedViewBackGround() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        float radius = DeviceConfig.dpToPx(20);
        gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, DeviceConfig.dpToPx(3), DeviceConfig.dpToPx(3), radius, radius});
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setStroke(DeviceConfig.dpToPx(0.67f),Color.parseColor("#e7e7e7"));
        return gradientDrawable;
    }

}
