/*
 * Compound view that shows five question-number markers and marks progress through them. Both
 * constructors inflate the same layout into the bar and cache the five TextViews. setCurrentNumber
 * then repaints all five backgrounds: markers before the current one turn orange, the current one
 * light gray, and the rest gray.
 */
package com.zalravia.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalravia.R;

public class NumberBar extends LinearLayout {

    /**
     * Used by initView to inflate the layout. It is the same context the superclass receives.
     */
    private Context context;

    public NumberBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public NumberBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Filled by initView, which both constructors call. setCurrentNumber relies on these being
     * non-null.
     */
    private TextView txt_one, txt_two, txt_three, txt_four, txt_five;

    private void initView() {
        // With this bar as root and attachToRoot true, the inflated views become children of the
        // bar, so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.ll_question_number_bar,
                this, true);
        txt_one = (TextView) findViewById(R.id.txt_qrs_question_number_one);
        txt_two = (TextView) findViewById(R.id.txt_qrs_question_number_two);
        txt_three = (TextView) findViewById(R.id.txt_qrs_question_number_three);
        txt_four = (TextView) findViewById(R.id.txt_qrs_question_number_four);
        txt_five = (TextView) findViewById(R.id.txt_qrs_question_number_five);
    }

    /**
     * Expects 1 to 5. Any other value matches no case and leaves the backgrounds as they were,
     * which after construction are whatever the layout defines. Example: 3 paints markers one and
     * two orange, three light gray, and four and five gray.
     */
    public void setCurrentNumber(int number) {
        switch (number) {
            // Nothing is completed yet at the first question, so no marker is orange.
            case 1:
                txt_one.setBackgroundResource(R.drawable.qiuruisi_btn_light_gray);
                txt_two.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                txt_three.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                txt_four.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                txt_five.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                break;
            case 2:
                txt_one.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_two.setBackgroundResource(R.drawable.qiuruisi_btn_light_gray);
                txt_three.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                txt_four.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                txt_five.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                break;
            case 3:
                txt_one.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_two.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_three.setBackgroundResource(R.drawable.qiuruisi_btn_light_gray);
                txt_four.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                txt_five.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                break;
            case 4:
                txt_one.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_two.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_three.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_four.setBackgroundResource(R.drawable.qiuruisi_btn_light_gray);
                txt_five.setBackgroundResource(R.drawable.qiuruisi_btn_gray);
                break;
            case 5:
                txt_one.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_two.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_three.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_four.setBackgroundResource(R.drawable.qiuruisi_btn_orange);
                txt_five.setBackgroundResource(R.drawable.qiuruisi_btn_light_gray);
                break;
        }
    }
}
