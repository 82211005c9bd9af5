/*
 * Single-line text view that scrolls a list of announcements from right to left by moving its own
 * scrollX from a Runnable that reposts itself. setData loads the first item and starts the loop.
 * Each tick moves the text 5 px, with 50 ms between ticks. Once the text has scrolled fully past
 * the left edge, the view restarts just off the right edge with the next item, wrapping round the
 * list. When the service reports a marquee URL, the last six characters of each item become a
 * PW_UrlSpan link.
 */
package com.selvodex.pwsdk.marquee;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.selvodex.pwsdk.service.PW_MainService;
import com.selvodex.pwsdk.util.PW_Util;

import java.util.List;

/**
 * 自定义公告展示类
 */
public class PW_MarqueeView extends AppCompatTextView implements Runnable {
    /**
     * 当前滚动位置
     */
    private int currentScrollX;
    /**
     * 是否停止滚动
     */
    private boolean isStop = false;
    private Context mContext;
    /**
     * Pixel width of the current text, measured again on every setText call. run() treats a value
     * below 1 as nothing to scroll.
     */
    private int textWidth;
    /**
     * 是否重复滚动
     */
    private final int REPEAT = 1;
    private int repeatCount = 1;

    private List<String> mList;
    private int currentNews = 0;

    private String showContent;
    private int endIdx;


    public PW_MarqueeView(Context context) {
        super(context);
        init();
    }

    public PW_MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PW_MarqueeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        setSingleLine(true);
    }


    public void setData(List<String> list) {
        if (list == null || list.size() == 0) return;
        mList = list;
        currentNews = 0;
        showContent = list.get(currentNews);
        endIdx = showContent.length();

        isAddSpan();

        setTag(showContent);
        startScroll();
    }

    private void isAddSpan() {

        if(!PW_MainService.getInstance().judgeMarqueeUrl()) {
            setText(showContent);
        } else {
            String urlStr = PW_MainService.getInstance().getMarqueeUrl();
            PW_Util.printMsg("PW_MarqueeView", "url + " + urlStr);
            SpannableStringBuilder sb = new SpannableStringBuilder(showContent);
            PW_UrlSpan pwUrlSpan = new PW_UrlSpan(urlStr);
            // The item must be at least six characters long. The zero-width space appended next
            // gives the text a trailing character outside the link span without changing what is
            // drawn.
            sb.setSpan(pwUrlSpan, endIdx - 6, endIdx, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\u200B");

            setText(sb);
            sb.removeSpan(pwUrlSpan);

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Drag moves are not dispatched, so a drag cannot scroll the text through the link
        // movement method. Down and up events still pass, so taps on the link keep working.
        if(event.getAction() == MotionEvent.ACTION_MOVE) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        measureTextWidth();
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    private void measureTextWidth() {
        textWidth = (int) getPaint().measureText(getText().toString());
    }

    @Override
    public void run() {
        if (textWidth < 1) {
            if (mList != null && mList.size() > 0) {
                nextNews();
            } else {
                return;
            }
        }
        currentScrollX += 5;// 滚动速度
        scrollTo(currentScrollX, 0);

        if (isStop) {
            return;
        }
        // Example: 600 px of text in a 300 px view reaches scrollX 600 after 120 ticks, about 6 s.
        // It then jumps to -300 and enters again from the right edge.
        if (getScrollX() >= textWidth) {
            currentScrollX = -getWidth();
            scrollTo(currentScrollX, 0);
            // repeatCount is fixed at 1, so this always advances. With a one-item list it reloads
            // the same text.
            if (repeatCount >= 1) {
                nextNews();
            }
        }
        postDelayed(this, 50);
    }

    private void nextNews() {
        currentNews = (currentNews + 1) % mList.size();
        showContent = mList.get(currentNews);
        endIdx = showContent.length();

        isAddSpan();

        setTag(showContent);
    }

    /**
     * 开始滚动
     */
    public void startScroll() {
        isStop = false;
        setVisibility(VISIBLE);
        // Removing pending callbacks first keeps a second start from running two loops at double
        // speed. currentScrollX is not reset, so new data continues from the current offset.
        removeCallbacks(this);
        this.post(this);
    }

    /**
     * 停止滚动
     */
    public void stopScroll() {
        // The loop sees isStop on its next tick, after one more 5 px step, and then stops
        // reposting itself.
        isStop = true;
        setVisibility(GONE);
    }


}
