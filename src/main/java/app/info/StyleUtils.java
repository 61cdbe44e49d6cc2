package app.info;

import com.lanvaria.csmobile826298.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.detail.SourcedFields;

public final class StyleUtils {

    /**
     * One source of fields as the list that TemplateRenderer.render takes.
     */
    public static List<SourcedFields> wrapFields(SourcedFields fields) {
        return Collections.singletonList(fields);
    }

    /**
     * The drawable for an icon name: a state's Icon from the server ("new", "read", "start",
     * "break", "end"), "driver" or "coach", in any case. An unknown name gives 0, no image.
     */
    public static int getIconResource(String name) {
        switch (name.toLowerCase(Locale.ROOT)) {
            case "driver":
                return R.drawable.ic_driver;
            case "coach":
                return R.drawable.ic_coach;
            case "new":
                return R.drawable.ic_state_new;
            case "read":
                return R.drawable.ic_state_read;
            case "start":
                return R.drawable.ic_state_start;
            case "break":
                return R.drawable.ic_state_break;
            case "end":
                return R.drawable.ic_state_end;
            default:
                return 0;
        }
    }
}
