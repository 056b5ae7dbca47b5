/*
 * Checks that TextStyler.applyStyles restyles only text views tagged with a known style, whether
 * the tag is a plain style name or JSON holding text_style_tag. It also checks that nothing is
 * styled when the last argument is false. Each view starts red at size 5, so any change shows that
 * a style was applied.
 */
package app.ui.style;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextStylerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private TextView tagged(LinearLayout parent, String tag) {
        TextView view = new TextView(context);
        view.setTextColor(Color.RED);
        view.setTextSize(5);
        if (tag != null) {
            // Only views given a tag under this key carry a style name, so the plain view has
            // none.
            view.setTag(ViewIds.textStyles, tag);
        }
        parent.addView(view);
        return view;
    }

    @Test
    public void stylesFromTheAssetsReachTaggedViewsOnly() {
        LinearLayout screen = new LinearLayout(context);
        TextView header = tagged(screen, "registration_header_text");
        TextView jsonTagged = tagged(screen, "{\"text_style_tag\":\"registration_header_text\"}");
        TextView plain = tagged(screen, null);
        // A tag naming no known style must leave the view unchanged.
        TextView unknown = tagged(screen, "no_such_style");

        TextStyler.getInstance().applyStyles(context, screen, true);

        // 22sp at the default mdpi density and screen size 1
        assertEquals(22f, header.getTextSize(), 0.01);
        assertEquals(Color.BLACK, header.getCurrentTextColor());
        assertEquals(22f, jsonTagged.getTextSize(), 0.01);
        // setTextSize(5) is 5 sp, which is 5 px at the default density, so 5 here means the view
        // was not touched.
        assertEquals(5f, plain.getTextSize(), 0.01);
        assertEquals(Color.RED, unknown.getCurrentTextColor());
    }

    @Test
    public void nothingIsStyledWhenNotAskedTo() {
        LinearLayout screen = new LinearLayout(context);
        TextView header = tagged(screen, "registration_header_text");
        TextStyler.getInstance().applyStyles(context, screen, false);
        // With false, even a known tag leaves the view red.
        assertEquals(Color.RED, header.getCurrentTextColor());
    }
}
