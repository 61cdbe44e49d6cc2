/*
 * Plays one of two unrelated roles, chosen by mode. In mode 0, set by the Intent constructor, it
 * holds a deep link's uri, action and mime type and prints them from toString. In mode 2, set by
 * the Context constructor, it parses an XML table layout: parse reads the root's Header and Rows
 * children, storing a HeaderSpec in header and a list of ReportSection in rows. parseRows recurses
 * through nested Rows and builds ColumnSpec lists, parseTemplate turns @@name@@ tokens into
 * TemplateTag entries, and parseStyles maps names to TextStyle values. source, header and rows
 * change type with mode, so each reader must cast them for the mode in use.
 */
package app.tableparser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.detail.TemplateRenderer;
import app.detail.TemplateTag;

import header.HeaderSpec;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import table.ColumnSpec;
import table.ReportSection;
import com.lanvaria.csmobile826298.app.style.TextStyle;

public final class TableLayoutParser {
    // 0: deep link request (uri, action, mime type), 2: table layout parser (context, header, rows)
    public int mode;
    /**
     * A Uri in mode 0 and a Context in mode 2; parseTemplate casts it to Context, so calling the
     * parsers on a mode 0 object with a non-null Uri throws ClassCastException.
     */
    public final Object source;
    /**
     * The action String in mode 0; in mode 2 it stays null until parse meets a Header element and
     * stores a HeaderSpec.
     */
    public Object header;
    /**
     * The mime type String in mode 0; in mode 2 it starts as an empty list and is replaced by the
     * list parseRows returns for the Rows element.
     */
    public Serializable rows;

    /**
     * The action and mime type go into the header and rows fields, which toString reads back as
     * Strings in mode 0.
     */
    public TableLayoutParser(int mode, Object source, String action, String mimeType) {
        this.mode = mode;
        this.source = source;
        this.header = action;
        this.rows = mimeType;
    }

    /**
     * Returns a renderer whose entries hold one tag per token, in the order the tokens appear;
     * null input yields a renderer with no entries.
     */
    public final TemplateRenderer parseTemplate(String str) {
        Context context = (Context) this.source;
        TemplateRenderer renderer = new TemplateRenderer(context);
        if (str == null) {
            return renderer;
        }
        // Matches @@name@@ tokens, optionally followed by [key=value,...] attributes
        Matcher matcher = Pattern.compile("@{2}(.*?)@{2}(\\[(.*?[^\\\\\\]])])*").matcher(str);
        while (matcher.find()) {
            MatchResult matchResult = matcher.toMatchResult();
            // The tag keeps both the full matched text (group 0) and the bare name (group 1).
            TemplateTag tag = new TemplateTag(matchResult.group(0), matchResult.group(1));
            if (matchResult.group(2) != null) {
                if (!matchResult.group(2).isEmpty()) {
                    String group = matchResult.group(2);
                    if (group.length() != 0) {
                        // Strips the outer brackets before splitting, so "[fmt=upper,len=3]"
                        // becomes "fmt=upper,len=3" and yields the pairs fmt to upper and len to
                        // 3.
                        group = group.substring(1, group.length() - 1);
                        for (String pair : (List<String>) kotlin.text.StringsKt.split(group, new String[]{","}, false, 0)) {
                            List<String> keyValue = (List<String>) kotlin.text.StringsKt.split(pair, new String[]{"="}, false, 0);
                            // A pair without "=" makes get(1) throw IndexOutOfBoundsException; a
                            // pair such as "a=b=c" splits into three parts and stores only "b"
                            // under "a".
                            tag.attributes.put(keyValue.get(0), keyValue.get(1));
                        }
                    }
                }
            }
            renderer.entries.add(tag);
        }
        return renderer;
    }

    /**
     * Only direct children named Row become sections; text and other nodes between them are
     * skipped. Nested Rows elements recurse, so the returned list forms a tree.
     */
    public final ArrayList parseRows(Node node) {
        ArrayList sections = new ArrayList<>();
        int length = node.getChildNodes().getLength();
        for (int i = 0; i < length; i++) {
            Node rowNode = node.getChildNodes().item(i);
            if ("Row".equals(rowNode.getNodeName())) {
                // Both lists default to empty when a Row has no Rows or Columns child; a repeated
                // Rows or Columns child replaces the earlier result.
                ArrayList childRows = new ArrayList<>();
                ArrayList columns = new ArrayList<>();
                int childCount = rowNode.getChildNodes().getLength();
                for (int j = 0; j < childCount; j++) {
                    Node child = rowNode.getChildNodes().item(j);
                    String nodeName = child.getNodeName();
                    if ("Rows".equals(nodeName)) {
                        childRows = parseRows(child);
                    } else if ("Columns".equals(nodeName)) {
                        columns = new ArrayList<>();
                        int columnCount = child.getChildNodes().getLength();
                        for (int k = 0; k < columnCount; k++) {
                            Node columnNode = child.getChildNodes().item(k);
                            if ("Column".equals(columnNode.getNodeName())) {
                                ArrayList styles = new ArrayList<>();
                                int attributeCount = columnNode.getAttributes().getLength();
                                // Stays null when the column has no WidthPercentage; a non-numeric
                                // value throws NumberFormatException, which escapes through parse.
                                Integer widthPercentage = null;
                                String image = null;
                                for (int a = 0; a < attributeCount; a++) {
                                    Node attribute = columnNode.getAttributes().item(a);
                                    String attributeName = attribute.getNodeName();
                                    if (attributeName != null) {
                                        switch (attributeName) {
                                            case "WidthPercentage":
                                                widthPercentage = Integer.parseInt(attribute.getNodeValue());
                                                break;
                                            case "VisibleIf": {
                                                TemplateRenderer renderer = parseTemplate(attribute.getNodeValue());
                                                if (renderer.entries.size() == 1) {
                                                    TemplateTag tag = (TemplateTag) renderer.entries.get(0);
                                                }
                                                break;
                                            }
                                            case "Image":
                                                image = attribute.getNodeValue();
                                                break;
                                            case "Style":
                                                styles = parseStyles(attribute.getNodeValue());
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // The column's text is kept raw and also parsed as a template, so
                                // "Total: @@Sum@@" gives one tag named Sum alongside the original
                                // string.
                                columns.add(new ColumnSpec(columnNode.getTextContent(),
                                        parseTemplate(columnNode.getTextContent()), widthPercentage, styles, image));
                            }
                        }
                    }
                }
                // Row attributes are read after the children, so the section gets both its nested
                // content and its visibility and repeat settings.
                int attributeCount = rowNode.getAttributes().getLength();
                TemplateTag visibleIf = null;
                String visibleIfSource = null;
                String repeatSource = null;
                for (int j = 0; j < attributeCount; j++) {
                    Node attribute = rowNode.getAttributes().item(j);
                    String attributeName = attribute.getNodeName();
                    if (attributeName != null) {
                        switch (attributeName) {
                            case "RepeatSource":
                                repeatSource = attribute.getNodeValue();
                                break;
                            case "VisibleIfSource":
                                visibleIfSource = attribute.getNodeValue();
                                break;
                            // The condition is kept only when the value holds exactly one token;
                            // with zero or several tokens visibleIf stays null.
                            case "VisibleIf": {
                                TemplateRenderer renderer = parseTemplate(attribute.getNodeValue());
                                if (renderer.entries.size() == 1) {
                                    visibleIf = (TemplateTag) renderer.entries.get(0);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                sections.add(new ReportSection(childRows, columns, visibleIf, visibleIfSource, repeatSource));
            }
        }
        return sections;
    }

    /**
     * Expects the root element to be the document's first child node, because getFirstChild is
     * taken directly from the parsed document.
     */
    public final void parse(String str) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                // With these features off, the parser does not pull in external general or
                // parameter entity content referenced by the XML.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support these features
            }
            Node item = factory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(str))).getFirstChild();
            // Only the root's Header and Rows children are handled; if either appears twice, the
            // later one overwrites the field.
            int length = item.getChildNodes().getLength();
            for (int i = 0; i < length; i++) {
                Node child = item.getChildNodes().item(i);
                String nodeName = child.getNodeName();
                if ("Header".equals(nodeName)) {
                    ArrayList styles = new ArrayList<>();
                    int attributeCount = child.getAttributes().getLength();
                    for (int j = 0; j < attributeCount; j++) {
                        Node attribute = child.getAttributes().item(j);
                        if ("Style".equals(attribute.getNodeName())) {
                            styles = parseStyles(attribute.getNodeValue());
                        }
                    }
                    // The style list stays empty when the Header has no Style attribute.
                    this.header = new HeaderSpec(child.getTextContent(), parseTemplate(child.getTextContent()), styles);
                } else if ("Rows".equals(nodeName)) {
                    this.rows = parseRows(child);
                }
            }
        } catch (Throwable thrown) {
            // Every failure, including checked parser and I/O exceptions, is rethrown unchanged
            // without being wrapped. A header stored before the failure stays set.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * In mode 0 only non-null parts are printed; with only action "VIEW" set, the output is
     * "NavDeepLinkRequest{ action=VIEW }". Other modes fall back to Object.toString.
     */
    @Override
    public final String toString() {
        switch (mode) {
            case 0: {
                StringBuilder builder = new StringBuilder();
                builder.append("NavDeepLinkRequest");
                builder.append("{");
                if ((Uri) source != null) {
                    builder.append(" uri=");
                    builder.append(String.valueOf((Uri) source));
                }
                if ((String) header != null) {
                    builder.append(" action=");
                    builder.append((String) header);
                }
                if ((String) rows != null) {
                    builder.append(" mimetype=");
                    builder.append((String) rows);
                }
                return builder.append(" }").toString();
            }
            default:
                return super.toString();
        }
    }

    /**
     * header is left null here and filled only by parse, so reading it before parse returns null.
     */
    public TableLayoutParser(Context context) {
        this.mode = 2;
        this.source = context;
        this.rows = new ArrayList<>();
    }

    /**
     * Copies the intent's data Uri, action and MIME type, any of which may be null; toString omits
     * null values.
     */
    public TableLayoutParser(Intent intent) {
        this(0, intent.getData(), intent.getAction(), intent.getType());
    }

    /**
     * Splits on "|" and matches each part exactly and case-sensitively. "Bold|Foo|Italic" yields
     * [BOLD, ITALIC]: unknown and empty parts are dropped, and duplicates are kept.
     */
    public static ArrayList parseStyles(String str) {
        ArrayList styles = new ArrayList<>();
        for (String part : (List<String>) kotlin.text.StringsKt.split(str, new String[]{"|"}, false, 0)) {
            TextStyle style;
            switch (part) {
                case "Underline":
                    style = TextStyle.UNDERLINE;
                    break;
                case "Bold":
                    style = TextStyle.BOLD;
                    break;
                case "Italic":
                    style = TextStyle.ITALIC;
                    break;
                default:
                    // continue skips the add below, so an unrecognised part leaves no entry in the
                    // list.
                    continue;
            }
            styles.add(style);
        }
        return styles;
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
