/*
 * Pull-to-refresh header that inflates its own layout and sets three bubble images drifting back
 * and forth on endless animations. It also prepares four promotional messages, each with a
 * headline, a label and a raw animation resource, and loads two Noto Sans KR fonts from assets.
 * Each bubble's AnimatorSet is kept in animators under its ImageView, so onDetachedFromWindow can
 * find and cancel them. The header starts invisible.
 */
package com.calvirio.kr;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.igaworks.adbrix.internal.web.RefreshMessage;
import com.igaworks.adbrix.internal.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class RefreshHeaderView extends ConstraintLayout {
    public static final int initialState = 0;
    /**
     * Filled by animateBubble and read only when the view detaches.
     */
    public final HashMap<ImageView, AnimatorSet> animators;
    public final TextView messageView;
    public final LottieAnimationView loadingAnimation;
    public final Context context;
    /**
     * Holds RefreshMessage entries in insertion order; nothing in this class reads them after the
     * constructor.
     */
    public final ArrayList<RefreshMessage> messages;
    public final Typeface mediumFont;
    public final Typeface boldFont;

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.animators = new HashMap<>();
        this.context = context;

        //XML레이아웃 적용
        LayoutInflater.from(context).inflate(R.layout.refresh_header, this, true);

        // These lookups only work because the layout was inflated into this view just above, with
        // attachToRoot set to true.
        this.loadingAnimation = findViewById(R.id.loading_ani);
        this.messageView = findViewById(R.id.refresh_header_message);

        ImageView bubble = findViewById(R.id.iv_bubble1);
        bubble.setAlpha(0.7F);
        // Each bubble gets its own end offset, passed through PlatformInfo.dpToPx. Bubble 3 keeps
        // the alpha from its layout, since only bubbles 1 and 2 set one here.
        this.animateBubble(bubble, PlatformInfo.dpToPx(context, 30), PlatformInfo.dpToPx(context, 20));
        bubble = findViewById(R.id.iv_bubble2);
        bubble.setAlpha(0.8F);
        this.animateBubble(bubble, PlatformInfo.dpToPx(context, -30), PlatformInfo.dpToPx(context, 25));
        bubble = findViewById(R.id.iv_bubble3);
        this.animateBubble(bubble, PlatformInfo.dpToPx(context, 40), PlatformInfo.dpToPx(context, -10));
        this.messages = new ArrayList<>();
        this.messages.add(new RefreshMessage("믿고 보는 여행정보 ", "대한민국 구석구석", R.raw.loading_ani_01));
        this.messages.add(new RefreshMessage("여행 혜택 받을 명예 주민 모집 중! ", "디지털 관광주민증", R.raw.loading_ani_02));
        this.messages.add(new RefreshMessage("매월 새로운 여행정보가 가득! ", "가볼래-터", R.raw.loading_ani_03));
        this.messages.add(new RefreshMessage("1분만에 추천 받는 여행 코스 ", "AI콕콕 플래너", R.raw.loading_ani_04));
        // createFromAsset throws if the font file is missing from assets, which makes constructing
        // the header fail.
        this.mediumFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/notosanskr_medium.otf");
        this.boldFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/notosanskr_bold.otf");

        // INVISIBLE, so the header keeps its layout space while hidden.
        this.setVisibility(INVISIBLE);
    }


    public final void animateBubble(ImageView view, float centerX, float centerY) {
        // nextInt(1001) yields 0 to 1000, so each bubble's sweep lasts 3000 to 4000 ms, and the
        // bubbles drift out of step with each other.
        int duration = (new Random()).nextInt(1001) + 3000;
        // With a single value the animator runs from the view's current translation to that value,
        // for example from 0 to the 30 dp offset for bubble 1.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", new float[]{centerX});
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", new float[]{centerY});
        animatorX.setDuration(duration);
        animatorY.setDuration(duration);
        // An infinite repeat in reverse mode, so each bubble swings back and forth between its
        // start and the given offset forever.
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        animatorX.setRepeatMode(ValueAnimator.REVERSE);
        animatorY.setRepeatMode(ValueAnimator.REVERSE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{animatorX, animatorY});
        // The interpolator set on the AnimatorSet applies to both child animators, so each sweep
        // slows toward its end.
        animatorSet.setInterpolator(new DecelerateInterpolator());
        // Stored before start so onDetachedFromWindow can cancel it. A later call for the same
        // view replaces that view's entry.
        this.animators.put(view, animatorSet);
        animatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the endless bubbles stop with the view; a pull starts them again
        for (AnimatorSet animatorSet : this.animators.values()) {
            animatorSet.cancel();
        }
    }
}
