/*
 * Tests TagParser and TagNode on small texts. strs reads a class's private static string table by
 * reflection, so the tests need not repeat its entries. parse feeds ISO-8859-1 bytes, and printed
 * captures what an action writes to System.out, restoring it in finally.
 */
package com.ixnelix.tourweaver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.Test;

public class TagParserTest
{

    static String[] strs(Class type) throws Exception
    {
        Field field = type.getDeclaredField("strs");
        field.setAccessible(true);
        return (String[])field.get(null);
    }

    static TagParser parse(String text) throws Exception
    {
        TagParser parser = new TagParser();
        parser.parse(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
        return parser;
    }

    static String printed(Runnable action)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try
        {
            action.run();
        }
        finally
        {
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * The timeout turns a parser that never stops into a failure.
     */
    @Test(timeout = 10000)
    public void parsesNestingCommentsAndEscapesUpToTheRootsEnd() throws Exception
    {
        String root = strs(TagParser.class)[2];
        // The trailing <a> after the root's close is never read; otherwise its bad escape would
        // throw, as the last test shows.
        TagNode node = parse("<?head?>\n# a line <comment>\n<" + root + ">\n <a>/* <b>x</b> */<b>one\\ttwo\\u0041\\n</b>\n"
            + "  <c><d>deep</d></c> <b>second</b></a>\n</" + root + ">\n<a>unread \\uqqqq</a>\n").getRoot();
        assertEquals(root, node.getName());
        assertEquals(1, node.getChildren().size());
        TagNode a = (TagNode)node.findChildren("a").elementAt(0);
        // There are two b children, not three: the one inside the block comment is dropped.
        assertEquals(2, a.findChildren("b").size());
        assertEquals("one\ttwoA", ((TagNode)a.findChildren("b").elementAt(0)).getValue());
        assertEquals("second", ((TagNode)a.findChildren("b").elementAt(1)).getValue());
        TagNode c = (TagNode)a.findChildren("c").elementAt(0);
        assertEquals("deep", ((TagNode)c.findChildren("d").elementAt(0)).getValue());

        // a second close of a name closes the outer node; a last comment line may lack its newline
        TagNode r = parse("<r><a><a>in</a></a><b>x</b></r>\n# end").getRoot();
        assertEquals(1, r.findChildren("b").size());

        TagParser fed = new TagParser();
        fed.feed("<x><y>fed</y></x>");
        assertEquals("fed", ((TagNode)fed.getRoot().findChildren("y").elementAt(0)).getValue());
    }

    @Test
    public void dumpPrintsALineANodeIndentedByLevel() throws Exception
    {
        final TagNode root = parse("<r><s>v</s><t><u>w</u></t></r>").getRoot();
        String sep = strs(TagNode.class)[0], indent = strs(TagNode.class)[1], nl = System.lineSeparator();
        assertEquals("r" + nl + indent + "s" + sep + "v" + nl + indent + "t" + nl + indent + indent + "u" + sep + "w" + nl,
            printed(root::dump));
    }

    @Test
    public void emptyTagIsReportedAndMalformedEscapeThrows() throws Exception
    {
        // A one-element array lets the lambda hand out the parser, since a captured local cannot
        // be reassigned.
        final TagParser[] parser = new TagParser[1];
        String out = printed(() -> {
            try
            {
                parser[0] = parse("<r><><s>v</s></r>");
            }
            catch(Exception e)
            {
                // Runnable cannot throw checked exceptions, so they are wrapped.
                throw new RuntimeException(e);
            }
        });
        // The empty tag prints one message, and parsing still goes on to find s.
        assertEquals(strs(TagParser.class)[1], out.trim());
        assertEquals(1, parser[0].getRoot().findChildren("s").size());
        try
        {
            parse("<r>bad\\u00g1</r>");
            fail();
        }
        catch(IllegalArgumentException e)
        {
            assertEquals(strs(TagParser.class)[0], e.getMessage());
        }
    }
}
