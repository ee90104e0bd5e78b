// Stand-in for the Edge servers (EPSW gateway): small XML helpers for the EPSW messages, written
// from the client's calls (its readers match child names ignoring case, its marshaller writes
// compact Jackson XML).
package net.dalnovan.stubs.edge;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Builds one compact XML element; null values are left out, as the client's marshaller does. */
final class Xml {
    private final String mName;
    private final StringBuilder mBody = new StringBuilder();

    private Xml(String name) {
        mName = name;
    }

    static Xml el(String name) {
        return new Xml(name);
    }

    Xml add(String name, Object value) {
        if (value != null) {
            mBody.append('<').append(name).append('>').append(escape(value.toString()))
                    .append("</").append(name).append('>');
        }
        return this;
    }

    Xml add(Xml child) {
        if (child != null) {
            mBody.append(child);
        }
        return this;
    }

    /** Attributes{Attr{Name,Val}}, as Parser.readAttributeSet reads them. */
    Xml attr(String name, String value) {
        return value == null ? this : add(el("Attributes").add(el("Attr").add("Name", name).add("Val", value)));
    }

    @Override
    public String toString() {
        return "<" + mName + ">" + mBody + "</" + mName + ">";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** URL-encoding the client's readers undo (IncidentNetName, Datagram, Title, Text, Channels). */
    static String enc(String s) {
        return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---- reading what the client sends ----

    static Element parse(String payload) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(false);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement();
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    static Element child(Element e, String name) {
        for (Element c : children(e)) {
            if (c.getTagName().equalsIgnoreCase(name)) return c;
        }
        return null;
    }

    /** Text of the first child with that name (any case), or null. */
    static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? null : c.getTextContent().trim();
    }

    /** First descendant with that name (any case, any depth), or null. */
    static Element descendant(Element e, String name) {
        List<Element> queue = new ArrayList<>(children(e));
        while (!queue.isEmpty()) {
            Element c = queue.remove(0);
            if (c.getTagName().equalsIgnoreCase(name)) return c;
            queue.addAll(children(c));
        }
        return null;
    }

    /** Val of the first Attr (at any depth) whose Name matches, or null. */
    static String attrValue(Element e, String attrName) {
        List<Element> queue = new ArrayList<>(children(e));
        while (!queue.isEmpty()) {
            Element c = queue.remove(0);
            if (c.getTagName().equalsIgnoreCase("Attr") && attrName.equalsIgnoreCase(text(c, "Name"))) {
                String v = text(c, "Val");
                return v == null ? "" : v;
            }
            queue.addAll(children(c));
        }
        return null;
    }
}
