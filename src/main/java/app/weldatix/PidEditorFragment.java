/*
 * Shows three numeric fields for one of five telemetry groups, selected by an integer type, and
 * lets the user change each field with increment and decrement buttons or by typing. The caller
 * builds it with newInstance, and onCreate derives per-field upper limits from that type.
 * onCreateView wires buttons and editor callbacks, then fills the fields from the application's
 * telemetry through refreshDisplay. Every edit path parses the text with commas read as dots,
 * clamps it to 0..max, and rewrites it in a fixed format. Other code reads the results back
 * through the three getters.
 */
package app.weldatix;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixtera.controller.multiwiiremote.App;
import com.ixtera.controller.multiwiiremote.R;

import java.util.Locale;

/**
 * Handles every button click in one onClick and every keyboard action in one onEditorAction,
 * telling sources apart by view id.
 */
public class PidEditorFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener  {
    /**
     * Assigned only in onCreateView, so refreshDisplay and the getters need the view to exist
     * first.
     */
    private EditText firstInput, secondInput, thirdInput;
    /**
     * pidType 4 switches all limits to 255 and all steps to 1. Any other value uses 20, 0.25 and
     * 100.
     */
    private int pidType, firstMax, thirdMax;
    /**
     * A float, unlike the other limits, because its default bound of 0.25 is fractional.
     */
    private float secondMax;

    /**
     * Taken from the hosting activity in onCreateView, not onCreate. It gives access to settings
     * (theme) and telemetry arrays.
     */
    private App app;

    /**
     * create new fragment
     * @param ARG_PID_TYPE PID type
     */
    public static Fragment newInstance(int ARG_PID_TYPE) {
        // onCreate reads the "ArgPidType" key, so fragments must be built here rather than with
        // the bare constructor.
        Fragment pidEditorFragment = new PidEditorFragment();
        Bundle args = new Bundle();
        args.putInt("ArgPidType", ARG_PID_TYPE);
        pidEditorFragment.setArguments(args);
        return pidEditorFragment;
    }

    /**
     * Unlike the click and editor handlers, these getters do not catch NumberFormatException.
     * Empty or non-numeric text throws to the caller. A comma becomes a dot, so "0,5" reads as
     * 0.5.
     */
    public float getThirdValue(){
        return Float.parseFloat(thirdInput.getText().toString().replace(",", "."));
    }

    public float getSecondValue(){
        return Float.parseFloat(secondInput.getText().toString().replace(",", "."));
    }

    public float getFirstValue(){
        return Float.parseFloat(firstInput.getText().toString().replace(",", "."));
    }

    /**
     * Recolours the fields for the current theme and reloads their text from telemetry,
     * overwriting any unsaved edits.
     */
    public void refreshDisplay(){
        //obtain theme color
        switch (app.settings.getThemeId()) {
            // Only two theme ids set a colour. Any other id leaves the layout's text colour
            // unchanged.
            case "theme_001":
                firstInput.setTextColor(0xFFD2115F);
                secondInput.setTextColor(0xFFD2115F);
                thirdInput.setTextColor(0xFFD2115F);
                break;
            case "theme_002":
                firstInput.setTextColor(0xFF2D92B5);
                secondInput.setTextColor(0xFF2D92B5);
                thirdInput.setTextColor(0xFF2D92B5);
                break;
        }
        // Types 0 to 3 read telemetry slot equal to the type. Type 4 reads slot 10. A type outside
        // 0..4 leaves the fields as they are.
        switch (pidType)
        {
            case 0:
                // Stored integers are scaled for display: servoMin 45 shows "4.5", servoMax 125
                // shows "0.125", servoMid 30 shows "30". Locale.ENGLISH keeps a dot separator, so
                // Float.parseFloat can read the text back.
                firstInput.setText(String.format(Locale.ENGLISH,"%.1f", (float) app.telemetry.servoMin[0] / 10.0));
                secondInput.setText(String.format(Locale.ENGLISH,"%.3f", (float) app.telemetry.servoMax[0] / 1000.0));
                thirdInput.setText(String.format(Locale.ENGLISH,"%.0f", (float) app.telemetry.servoMid[0]));
                break;
            case 1:
                firstInput.setText(String.format(Locale.ENGLISH,"%.1f", (float) app.telemetry.servoMin[1] / 10.0));
                secondInput.setText(String.format(Locale.ENGLISH,"%.3f", (float) app.telemetry.servoMax[1] / 1000.0));
                thirdInput.setText(String.format(Locale.ENGLISH,"%.0f", (float) app.telemetry.servoMid[1]));
                break;
            case 2:
                firstInput.setText(String.format(Locale.ENGLISH,"%.1f", (float) app.telemetry.servoMin[2] / 10.0));
                secondInput.setText(String.format(Locale.ENGLISH,"%.3f", (float) app.telemetry.servoMax[2] / 1000.0));
                thirdInput.setText(String.format(Locale.ENGLISH,"%.0f", (float) app.telemetry.servoMid[2]));
                break;
            case 3:
                firstInput.setText(String.format(Locale.ENGLISH,"%.1f", (float) app.telemetry.servoMin[3] / 10.0));
                secondInput.setText(String.format(Locale.ENGLISH,"%.3f", (float) app.telemetry.servoMax[3] / 1000.0));
                thirdInput.setText(String.format(Locale.ENGLISH,"%.0f", (float) app.telemetry.servoMid[3]));
                break;
            case 4:
                // Type 4 shows raw integers with no scaling, matching its 0..255 limits and
                // whole-number steps.
                firstInput.setText(String.format(Locale.ENGLISH,"%.0f", (float) app.telemetry.servoMin[10]));
                secondInput.setText(String.format(Locale.ENGLISH,"%.0f", (float) app.telemetry.servoMax[10]));
                thirdInput.setText(String.format(Locale.ENGLISH,"%.0f", (float) app.telemetry.servoMid[10]));
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless newInstance set it. A fragment created any other way fails
        // here.
        pidType = getArguments().getInt("ArgPidType");
        firstMax = 20;
        secondMax = 0.25f;
        thirdMax = 100;
        if (pidType == 4) {
            firstMax = 255;
            secondMax = 255f;
            thirdMax = 255;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the activity's Application object is App. refreshDisplay below depends
        // on this field.
        app = (App) getActivity().getApplication();

        View pidEditorView = inflater.inflate(R.layout.fragment_pid_editor, container, false);

        View firstIncrement = pidEditorView.findViewById(R.id.firstIncrement);
        firstIncrement.setOnClickListener(this);
        View firstDecrement = pidEditorView.findViewById(R.id.firstDecrement);
        firstDecrement.setOnClickListener(this);
        View secondDecrement = pidEditorView.findViewById(R.id.secondDecrement);
        secondDecrement.setOnClickListener(this);
        View secondIncrement = pidEditorView.findViewById(R.id.secondIncrement);
        secondIncrement.setOnClickListener(this);
        View thirdDecrement = pidEditorView.findViewById(R.id.thirdDecrement);
        thirdDecrement.setOnClickListener(this);
        View thirdIncrement = pidEditorView.findViewById(R.id.thirdIncrement);
        thirdIncrement.setOnClickListener(this);

        firstInput = pidEditorView.findViewById(R.id.firstInput);
        secondInput = pidEditorView.findViewById(R.id.secondInput);
        thirdInput = pidEditorView.findViewById(R.id.thirdInput);

        // brief pause before the values are read
        try {
            // Runs on the thread creating the view, delaying the first refreshDisplay by 300 ms.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // now refresh data in edit boxes.
        refreshDisplay();
        // locate caret at end
        firstInput.setSelection(firstInput.getText().length());  // Set cursor to end
        // Caret placement has to follow refreshDisplay, since it uses the length of the freshly
        // set text.
        secondInput.setSelection(secondInput.getText().length());
        thirdInput.setSelection(thirdInput.getText().length());
        // enable editor callback
        firstInput.setOnEditorActionListener(this);
        // Listeners are attached after the initial text is set, so filling the fields triggers no
        // editor callback.
        secondInput.setOnEditorActionListener(this);
        thirdInput.setOnEditorActionListener(this);
        // for PID type 4, just change the max values shown
        if (pidType == 4) {
            // the max shown should be 255 only.
            ((TextView)pidEditorView.findViewById(R.id.firstMax)).setText("255");
            ((TextView)pidEditorView.findViewById(R.id.secondMax)).setText("255");
            ((TextView)pidEditorView.findViewById(R.id.thirdMax)).setText("255");
        }

        // For types other than 4, the max labels keep whatever text the layout defines.
        return pidEditorView;
    }

    // onClick methods, increment and reduce values

    @Override
    public void onClick(View v) {
        // Each button case reads its field, falls back to 0 on unparsable text, steps, clamps,
        // reformats, and moves the caret to the end. Re-parsing the formatted text each time stops
        // float step error from building up.
        switch (v.getId())
        {
            case R.id.firstIncrement:
                float first = 0;
                try {
                    first = Float.parseFloat(firstInput.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Step is 0.1 normally and 1 for type 4. Example: "19.95" plus 0.1 gives 20.05,
                // which clamps to 20 and shows "20.0". Unparsable text counts as 0, so the result
                // is "0.1".
                float newValue = first + 0.1f;
                if (pidType == 4) {
                    newValue = first + 1f;
                }
                // Clamping to the upper bound first, then to 0, keeps the result in 0..firstMax
                // for any finite input.
                newValue = newValue > firstMax ? firstMax: newValue;
                newValue = newValue < 0 ? 0 : newValue;
                // The one-decimal text is always set first. For type 4 it is immediately replaced
                // by the whole-number form.
                firstInput.setText(String.format(Locale.ENGLISH, "%.1f", newValue));
                if (pidType == 4) {
                    firstInput.setText(String.format(Locale.ENGLISH, "%.0f", newValue));
                }
                firstInput.setSelection(firstInput.getText().length());
                break;
            case R.id.firstDecrement:
                first = 0;
                try {
                    first = Float.parseFloat(firstInput.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                newValue = first - 0.1f;
                if (pidType == 4) {
                    newValue = first - 1f;
                }
                newValue = newValue > firstMax ? firstMax: newValue;
                // Decrementing "0.0" gives -0.1, which this clamp returns to 0, so the field never
                // goes negative.
                newValue = newValue < 0 ? 0 : newValue;
                firstInput.setText(String.format(Locale.ENGLISH, "%.1f", newValue));
                if (pidType == 4) {
                    firstInput.setText(String.format(Locale.ENGLISH, "%.0f", newValue));
                }
                firstInput.setSelection(firstInput.getText().length());
                break;
            case R.id.secondDecrement:
                float second = 0;
                try {
                    second = Float.parseFloat(secondInput.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Step is 0.001 for the second field. Example: "0.250" minus 0.001 gives "0.249".
                // For type 4 the step is 1 and the limit is 255.
                newValue = second - 0.001f;
                if (pidType == 4) {
                    newValue = second - 1f;
                }
                // Typed values above the limit are pulled down too. "0.4" plus 0.001 becomes 0.25.
                newValue = newValue > secondMax ? secondMax: newValue;
                newValue = newValue < 0 ? 0 : newValue;
                secondInput.setText(String.format(Locale.ENGLISH, "%.3f", newValue));
                if (pidType == 4) {
                    secondInput.setText(String.format(Locale.ENGLISH, "%.0f", newValue));
                }
                secondInput.setSelection(secondInput.getText().length());
                break;
            case R.id.secondIncrement:
                second = 0;
                try {
                    second = Float.parseFloat(secondInput.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                newValue = second + 0.001f;
                if (pidType == 4) {
                    newValue = second + 1f;
                }
                newValue = newValue > secondMax ? secondMax: newValue;
                newValue = newValue < 0 ? 0 : newValue;
                secondInput.setText(String.format(Locale.ENGLISH, "%.3f", newValue));
                if (pidType == 4) {
                    secondInput.setText(String.format(Locale.ENGLISH, "%.0f", newValue));
                }
                secondInput.setSelection(secondInput.getText().length());
                break;
            case R.id.thirdDecrement:
                float third = 0;
                try {
                    third = Float.parseFloat(thirdInput.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // The third field steps by 1 and shows no decimals for every type. Only its limit
                // changes, 100 or 255.
                newValue = third - 1.0f;

                newValue = newValue > thirdMax ? thirdMax: newValue;
                newValue = newValue < 0 ? 0 : newValue;
                thirdInput.setText(String.format(Locale.ENGLISH, "%.0f", newValue));
                thirdInput.setSelection(thirdInput.getText().length());
                break;
            case R.id.thirdIncrement:
                third = 0;
                try {
                    third = Float.parseFloat(thirdInput.getText().toString().replace(",", "."));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                newValue = third + 1.0f;
                newValue = newValue > thirdMax ? thirdMax: newValue;
                newValue = newValue < 0 ? 0 : newValue;
                thirdInput.setText(String.format(Locale.ENGLISH, "%.0f", newValue));
                thirdInput.setSelection(thirdInput.getText().length());
                break;
        }
    }

    // when editor action callback is called, make sure we check if number value
    // exceeds maximum, or below minimum.
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Handles only IME_ACTION_DONE. Other actions and unknown views fall through to return
        // false.
        switch (textView.getId())
        {
            case R.id.firstInput:
                if (i == EditorInfo.IME_ACTION_DONE){
                    if (firstInput.getText().length() == 0) {
                        // Empty text becomes "0" and the method returns early. "0" is already
                        // inside every range, so no clamp is needed.
                        firstInput.setText("0");
                        return false;
                    }
                    float value = 0;
                    try {
                        value = Float.parseFloat(firstInput.getText().toString().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Example: typed "35" in the first field with default limits clamps to 20 and
                    // shows "20.0". "-3" shows "0.0". Non-numeric text becomes 0.
                    value = value > firstMax ? firstMax: value;
                    value = value < 0 ? 0 : value;
                    firstInput.setText(String.format(Locale.ENGLISH, "%.1f", value));
                    if (pidType == 4) {
                        firstInput.setText(String.format(Locale.ENGLISH, "%.0f", value));
                    }
                    firstInput.setSelection(firstInput.getText().length());
                }
                break;
            case R.id.secondInput:
                if (i == EditorInfo.IME_ACTION_DONE){
                    if (secondInput.getText().length() == 0) {
                        secondInput.setText("0");
                        return false;
                    }
                    float value = 0;
                    try {
                        value = Float.parseFloat(secondInput.getText().toString().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    value = value > secondMax ? secondMax: value;
                    value = value < 0 ? 0 : value;
                    // Shown with three decimals, so "0.1234" becomes "0.123". Type 4 instead shows
                    // the rounded whole number.
                    secondInput.setText(String.format(Locale.ENGLISH, "%.3f", value));
                    if (pidType == 4) {
                        secondInput.setText(String.format(Locale.ENGLISH, "%.0f", value));
                    }
                    secondInput.setSelection(secondInput.getText().length());
                }
                break;
            case R.id.thirdInput:
                if (i == EditorInfo.IME_ACTION_DONE){
                    if (thirdInput.getText().length() == 0) {
                        thirdInput.setText("0");
                        return false;
                    }
                    float value = 0;
                    try {
                        value = Float.parseFloat(thirdInput.getText().toString().replace(",", "."));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    value = value > thirdMax ? thirdMax: value;
                    value = value < 0 ? 0 : value;
                    thirdInput.setText(String.format(Locale.ENGLISH, "%.0f", value));
                    thirdInput.setSelection(thirdInput.getText().length());
                }
                break;
        }
        // Returning false leaves the action unconsumed, so the system's default handling for the
        // done action still runs.
        return false;
    }
}
