/*
 * Builds the buttons straight in a bare Robolectric activity, with no app launch, and checks that
 * their fonts follow focus. The font is read back through Robolectric's typeface shadow and
 * compared with the app's font path strings. A second plain button in each layout gives focus a
 * place to move so that the unfocused font can be checked.
 */
package com.veltavo.discoverygo.droid_shared.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.foodnetwork.watcher.R;
import com.veltavo.discoverygo.discoverygo_firetv.views.settings.SettingButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

/** The setting and labeled buttons change their fonts as focus moves. */
@RunWith(RobolectricTestRunner.class)
public class FocusFontsTest {
    /**
     * Reads the family recorded by the shadow typeface, which holds the font path the view set.
     */
    private static String font(TextView view) {
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    /**
     * Puts the views in a vertical layout as the activity's whole content, so they can take focus.
     */
    private static void show(Activity activity, android.view.View... views) {
        LinearLayout layout = new LinearLayout(activity);
        for (android.view.View view : views) {
            layout.addView(view);
        }
        activity.setContentView(layout);
    }

    @Test
    public void aSettingButtonIsBoldWhileFocused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SettingButtonView setting = new SettingButtonView(activity);
        // Its constructors pass no default style, so a layout makes it focusable.
        setting.setFocusable(true);
        Button other = new Button(activity);
        show(activity, setting, other);

        setting.requestFocus();
        // Bold while focused, and light again once focus moves to the other button.
        assertEquals(activity.getString(R.string.font_path_body_bold), font(setting));
        other.requestFocus();
        assertEquals(activity.getString(R.string.font_path_body_light), font(setting));
    }

    @Test
    public void aLabeledButtonsLabelIsBlackWhileItsButtonHasFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The button text is given as a string reference in the attributes, as a layout would give
        // it.
        LabeledButton labeled = new LabeledButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.buttonText, "@string/sign_in").build());
        Button other = new Button(activity);
        show(activity, labeled, other);
        // The label is a child found by its id inside the labeled button.
        TextView label = labeled.findViewById(R.id.textView);
        assertEquals("Sign in", label.getText().toString());
        assertEquals(activity.getString(R.string.font_path_headline_light), font(label));

        // Focus requested on the labeled button reaches its button, and the label turns black; the
        // label reverts to light when focus leaves.
        labeled.requestFocus();
        assertEquals(activity.getString(R.string.font_path_headline_black), font(label));
        other.requestFocus();
        assertEquals(activity.getString(R.string.font_path_headline_light), font(label));
    }

    @Test
    public void aLabeledButtonShowsALayoutsBackground() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabeledButton labeled = new LabeledButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@android:color/black").build());
        assertNotNull(labeled.getBackground());
    }
}
