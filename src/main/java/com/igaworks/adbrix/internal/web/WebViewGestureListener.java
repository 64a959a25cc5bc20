package com.igaworks.adbrix.internal.web;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.igaworks.adbrix.internal.platform.PlatformInfo;
import com.igaworks.adbrix.internal.splash.CustomTypefaceSpan;
import com.calvirio.kr.WebActivity;

import java.util.Random;

/**
 * 상세 설명: 웹뷰의 제스처 이벤트를 처리하기 위한 리스너 클래스
 * 당겨서 새로고침 기능을 위해 세로 스크롤 움직임과 단일 탭을 감지함
 */
public final class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final WebActivity activity;

    public WebViewGestureListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true claims the down event, so the detector goes on to deliver scroll and tap
        // callbacks for the same gesture.
        return true;
    }

    /**
     * 주요 로직: 화면에서 손가락을 때지 않고 스크롤을 시작한 거리(distanceY)를 토대로 동작의 적용 여부 판단
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // 수직이 아닌 좌우 방향의 움직임에 대해서는 리턴한다.
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            return false;
        }

        // No pull while the page itself is scrolling or a reload is already running, so a second
        // refresh cannot start.
        if (activity.isWebViewScrolling || activity.isRefresh) {
            return false;
        }

        // 헤더가 숨겨진 상태에서는 웹뷰 최상단에서 아래로 당길 때만 진행
        if (activity.refreshHeaderView.getVisibility() != View.VISIBLE) {
            // With the header hidden, only a downward pull (negative distanceY) from the very top
            // of the page may start it.
            if (!(distanceY < 0) || activity.mWebView.getScrollY() > 0) {
                return false;
            }
        }

        /**
         * 스크롤 거리에 0.6 계수를 적용해 웹뷰를 아래로 당긴다 (0 미만으로는 내려가지 않음).
         * 결과: 사용자의 손가락 움직임에 비례하여 웹뷰와 헤더가 아래로 당겨짐
         */
        float translationY = Math.max(0, activity.mWebView.getTranslationY() - distanceY * 0.6f);

        // The header is set up only while no loading animation is playing, so a running animation
        // is not restarted on every scroll event.
        if (translationY > 0) {
            if (!activity.refreshHeaderView.loadingAnimation.isAnimating()) {
                activity.refreshHeaderView.setVisibility(View.VISIBLE);

                // 무작위 메시지 선택
                int randomIndex = new Random().nextInt(activity.refreshHeaderView.messages.size());
                // The message list must not be empty, since nextInt(0) throws.
                RefreshMessage msgData = activity.refreshHeaderView.messages.get(randomIndex);

                // 폰트 및 색상 스팬(Span) 적용
                SpannableString spannableResult = new SpannableString(msgData.text);
                CustomTypefaceSpan textTypeSpan = new CustomTypefaceSpan(activity.refreshHeaderView.mediumFont);
                // The prefix runs in the medium font and dark grey, and the rest of the text in
                // bold black, so prefix must be a leading part of text.
                spannableResult.setSpan(textTypeSpan, 0, msgData.prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResult.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, msgData.prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                CustomTypefaceSpan boldTypeSpan = new CustomTypefaceSpan(activity.refreshHeaderView.boldFont);
                spannableResult.setSpan(boldTypeSpan, msgData.prefix.length(), msgData.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableResult.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), msgData.prefix.length(), msgData.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                activity.refreshHeaderView.messageView.setText(spannableResult);

                // 메시지 인덱스에 따른 애니메이션 세로 위치 보정
                float marginPadding;
                // Indexes 0, 1 and 2 each have their own offset in dp; every other index uses 13
                // dp.
                if (randomIndex == 0) marginPadding = PlatformInfo.dpToPx(activity.refreshHeaderView.context, 10);
                else if (randomIndex == 1) marginPadding = PlatformInfo.dpToPx(activity.refreshHeaderView.context, 5);
                else if (randomIndex == 2) marginPadding = PlatformInfo.dpToPx(activity.refreshHeaderView.context, 15);
                else marginPadding = PlatformInfo.dpToPx(activity.refreshHeaderView.context, 13);

                activity.refreshHeaderView.loadingAnimation.setTranslationY(marginPadding);
                activity.refreshHeaderView.loadingAnimation.setAnimation(msgData.animation);

                // 재생 중이 아니면 애니메이션 재생
                if (!activity.refreshHeaderView.loadingAnimation.isAnimating()) {
                    activity.refreshHeaderView.loadingAnimation.playAnimation();
                }
                for (AnimatorSet colorAnim : activity.refreshHeaderView.animators.values()) {
                    colorAnim.start();
                }
            }
        }

        // Clamping keeps the web view and header from being pulled past the header's maximum
        // height.
        if (translationY > activity.maxRefreshHeaderHeight) {
            translationY = activity.maxRefreshHeaderHeight;
        }

        activity.mWebView.setTranslationY(translationY);
        activity.refreshHeaderView.setTranslationY(translationY);

        /**
         * 핵심 아이디어: 최대 한계치에 도달하면 새로고침 중이 아닐 때 한 번만 실행되는 이벤트 트리거
         */
        if (translationY >= activity.maxRefreshHeaderHeight && !activity.isRefresh) {
            activity.isRefresh = true;

            activity.mWebView.reload();
            activity.showDimView();

            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // The VibrationEffect overload needs API 26; older devices get a plain 20 ms
            // vibration.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(com.igaworks.adbrix.internal.compat.VibrationHelper.createVibrationEffect());
            } else {
                vibrator.vibrate(20);
            }
        }

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // 단일 탭이 확정되면 웹뷰의 클릭 처리를 호출
        activity.mWebView.performClick();
        // The web view receives a click only once the tap is confirmed not to be part of a double
        // tap.
        return super.onSingleTapConfirmed(e);
    }
}
