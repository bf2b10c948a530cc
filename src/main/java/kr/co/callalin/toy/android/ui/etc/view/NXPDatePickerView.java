/*
 * Lets the user pick a year and a month on two wheels and reports the choice through a listener.
 * initView fills both pickers from the current date and wires the confirm and close buttons to one
 * shared click listener. That listener reads both wheels on confirm and forwards them, so
 * setOnDatePickerListener must be called before a click, or the click is only logged. Pickers or
 * buttons missing from the layout are skipped during setup.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.callalin.core.log.ToyLog;
import com.callalin.npaccount.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDatePickerView extends NXPLinearLayout {

    private NXPDatePickerListener datePickerListener;
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;

    public NXPDatePickerView(Context context) {
        super(context);
    }

    public NXPDatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDatePickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        Calendar calendar = GregorianCalendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        yearPicker = (NumberPicker) findViewById(R.id.number_pciker_year);
        if (yearPicker != null) {
            // The year wheel runs from 150 years back up to last year, never the current year, and
            // starts 21 years back. With current year Y the range is Y-150..Y-1 and the initial
            // value is Y-21. Wrapping is off, so the wheel cannot roll from the last value back to
            // the first.
            yearPicker.setMaxValue(year -1);
            yearPicker.setMinValue(year -150);
            yearPicker.setValue(year - 21);
            yearPicker.setWrapSelectorWheel(false);
            setTextColor(yearPicker, Color.BLACK);
        }

        monthPicker = (NumberPicker) findViewById(R.id.number_pciker_month);
        if (monthPicker != null) {
            // Calendar.MONTH is zero-based, so the wheel uses 1..12 and adds one to the current
            // month. January (0) shows as 1.
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            monthPicker.setValue(month+1);
            monthPicker.setWrapSelectorWheel(false);
            setTextColor(monthPicker, Color.BLACK);
        }

        View confirmButton = findViewById(R.id.number_picker_ok_btn);
        if(confirmButton!=null) confirmButton.setOnClickListener(onSwallowClickListener);
        View closeButton = findViewById(R.id.closeBtn);
        if(closeButton!=null) closeButton.setOnClickListener(onSwallowClickListener);
        View backButton = findViewById(R.id.backBtn);
        if (backButton != null) {
            // INVISIBLE hides the back button but keeps its space in the header, unlike GONE.
            backButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Recolors two parts of the picker. The selected value is held in its EditText child. The
     * other wheel rows are drawn with NumberPicker's private mSelectorWheelPaint, reached by
     * reflection. The paint is changed first, so if the field lookup or access throws, the
     * exception is swallowed and neither color changes.
     */
    private void setTextColor(NumberPicker picker, int color) {
        final int count = picker.getChildCount();

        for(int i = 0; i < count; i++){
            View child = picker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = picker.getClass()
                                                          .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // Changing the Paint alone does not repaint the wheel, so a redraw is
                    // requested.
                    picker.invalidate();
                }
                catch(Exception ignore){}
            }
        }
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View v) {
            if(datePickerListener == null){
                ToyLog.d("datePickerListener is null.");
            }
            else{
                int viewId = v.getId();
                if(viewId == R.id.number_picker_ok_btn){
                    // The month is reported as shown on the wheel, 1..12, not as Calendar's
                    // zero-based value.
                    datePickerListener.onConfirm(yearPicker.getValue(), monthPicker.getValue());
                }else if(viewId == R.id.closeBtn){
                    datePickerListener.onCancel();
                }
            }
        }
    };

    public void setOnDatePickerListener(NXPDatePickerListener listener){
        datePickerListener = listener;
    }

    public interface NXPDatePickerListener{
        void onConfirm(int year, int month);
        void onCancel();
    }
}
