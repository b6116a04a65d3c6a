package com.ixnelix.tourweaver.util;

import com.ixnelix.tourweaver.a.Counters;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class TagParser
{

    public TagParser()
    {
        nodes = new Vector();
        textBuffer = new StringBuffer();
        tagBuffer = new StringBuffer();
        current = null;
        inTag = false;
        closed = false;
    }

    private void skipLine(InputStream inputstream)
        throws IOException
    {
        // Reads through the next newline or end of stream; the newline itself is consumed, so the
        // next read starts on a fresh line.
        int i = inputstream.read();
        boolean flag = Options.flag;
        do
        {
            if(i == '\n' || i == -1)
                break;
            i = inputstream.read();
        } while(!flag);
    }

    private String unescape(char source[], int offset, int length, char buffer[])
    {
        char out[] = buffer;
        boolean flag = Options.flag;
        // A too-small buffer is replaced by one twice the needed length; if doubling overflows to
        // a negative size, Integer.MAX_VALUE is used.
        if(!flag && out.length < length)
        {
            int k = length * 2;
            if(k < 0)
                k = Integer.MAX_VALUE;
            out = new char[k];
        }
        int count = 0;
        int end = offset + length;
        while(offset < end)
        {
            char c = source[offset++];
            if(flag)
                break;
            if(c == '\\')
            {
                c = source[offset++];
                if(c == 'u')
                {
                    // four hex digits form one character
                    int value = 0;
                    for(int digit = 0; digit < 4; digit++)
                    {
                        c = source[offset++];
                        switch(c)
                        {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                            value = (value << 4) + c - '0';
                            break;

                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case 'E':
                        case 'F':
                            value = (value << 4) + 10 + c - 'A';
                            break;

                        case 'a':
                        case 'b':
                        case 'c':
                        case 'd':
                        case 'e':
                        case 'f':
                            value = (value << 4) + 10 + c - 'a';
                            break;

                        default:
                            // Any non-hex character among the four digits ends unescaping with an
                            // IllegalArgumentException carrying strs[0].
                            throw new IllegalArgumentException(strs[0]);
                        }
                    }
                    out[count++] = (char)value;
                    continue;
                }
                // Besides \t, \r, \n and \f, any escaped character is kept as itself without the
                // backslash, so \q becomes q.
                if(c == 't')
                    c = '\t';
                else
                if(c == 'r')
                    c = '\r';
                else
                if(c == 'n')
                    c = '\n';
                else
                if(c == 'f')
                    c = '\f';
            }
            out[count++] = c;
        }
        return new String(out, 0, count);
    }

    private void skipBlockComment(InputStream inputstream)
        throws IOException
    {
        // Keeps a two-character window and returns once it reads '*' then '/', or at end of
        // stream.
        int i = inputstream.read();
        int j = inputstream.read();
        boolean flag = Options.flag;
        while(true)
        {
            if(i == '*')
            {
                // with the option flag set the comment end is never reached
                if(flag)
                    continue;
                if(j == '/')
                    return;
            }
            i = j;
            j = inputstream.read();
            if(i == -1)
            {
                while(flag) ;
                return;
            }
            if(!flag && j == -1)
                return;
        }
    }

    public TagNode getRoot()
    {
        boolean flag = Options.flag;
        Object obj = nodes;
        if(!flag)
        {
            // The root is the first node ever created; null means no tag has been seen yet.
            if(nodes.size() == 0)
                return null;
            obj = nodes.elementAt(0);
        }
        return (TagNode)obj;
    }

    public void parse(InputStream inputstream)
        throws IOException
    {
        boolean flag = Options.flag;
        BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);
        // Starts at 40960 bytes and reads up to 10240 at a time at the fill offset, so the buffer
        // must have 10240 bytes free past that offset before each read.
        byte data[] = new byte[40960];
        int i = 0;
        while(true)
        {
            int j;
            if((j = bufferedinputstream.read(data, i, 10240)) != -1)
            {
                i += j;
                // Once fewer than 10240 bytes are free, the buffer grows to the filled length plus
                // 10240: after four full reads the fill is 40960, and the buffer grows to 51200.
                if(i + 10240 <= data.length)
                    continue;
                byte grown[] = new byte[i + 10240];
                System.arraycopy(data, 0, grown, 0, i);
                data = grown;
                if(flag)
                    break;
                if(!flag)
                    continue;
                Counters.count++;
            }
            if(!flag && i >= data.length)
                break;
            // At end of stream the buffer is cut to the bytes read, so a 25000-byte input yields a
            // 25000-byte array.
            byte trimmed[] = new byte[i];
            System.arraycopy(data, 0, trimmed, 0, i);
            data = trimmed;
            break;
        }
        parseStream(new ByteArrayInputStream(data));
    }

    public void parseStream(InputStream inputstream)
        throws IOException
    {
        boolean flag = Options.flag;
        BufferedInputStream bufferedinputstream = new BufferedInputStream(inputstream);
        int i = bufferedinputstream.read();
        while(i != -1)
        {
            if(flag)
            {
                handleChar((char)i);
            } else
            {
                // Stops reading once the end tag named by strs[2] has been matched, leaving the
                // rest of the stream unread.
                if(closed)
                    return;
                // '#' starts a line comment, "/*" a block comment
                if(i == '#')
                {
                    skipLine(bufferedinputstream);
                } else
                if(i == '\\')
                {
                    // A backslash goes straight into the buffer without passing through
                    // handleChar, so content keeps its escapes for unescape in commitText; before
                    // the first '<' it is dropped.
                    if(inTag && current != null)
                        current.append((char)i);
                } else
                if(i != '/')
                {
                    handleChar((char)i);
                } else
                {
                    // A '/' not followed by '*' is appended directly together with the next
                    // character, so that character is never treated as '<' or '>'.
                    int j = bufferedinputstream.read();
                    if(j == '*')
                        skipBlockComment(bufferedinputstream);
                    else
                    if(inTag && current != null)
                    {
                        current.append((char)i);
                        current.append((char)j);
                    }
                }
            }
            i = bufferedinputstream.read();
            if(flag)
                break;
        }
    }

    public void feed(String s)
    {
        boolean flag = Options.flag;
        // Passes characters straight to handleChar without comment or backslash handling; parser
        // state carries across calls, so input can arrive in pieces.
        if(!flag && s == null)
            return;
        char chars[] = s.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            handleChar(chars[i]);
            if(flag)
                break;
        }
    }

    private void handleChar(char c)
    {
        boolean flag = Options.flag;
        if(flag)
        {
            if(c != 0)
                current.append(c);
            return;
        }
        switch(c)
        {
        case '<':
            // inTag stays true from here on, so only characters before the first '<' are
            // discarded.
            inTag = true;
            commitText();
            // Characters after '<' collect in textBuffer and form the tag; characters after '>'
            // collect in tagBuffer and become content.
            current = textBuffer;
            return;

        case '>':
            handleTag();
            current = tagBuffer;
            return;
        }
        if(inTag)
            current.append(c);
    }

    private void commitText()
    {
        boolean flag = Options.flag;
        if(!flag && current == null)
            return;
        // Whitespace-only content is ignored and its buffer is left as it is; other content is
        // unescaped, trimmed and stored.
        boolean blank = current.toString().trim().equals("");
        int j;
        if(flag)
        {
            j = blank ? 0 : -1;
        } else
        {
            if(blank)
                return;
            j = nodes.size() - 1;
        }
        // the text belongs to the most recent node that is still open
        for(; j >= 0; j--)
        {
            TagNode tagnode = (TagNode)nodes.elementAt(j);
            if(flag)
                return;
            // For <a><b></b> text< the text goes to a, since b is already closed; a later text for
            // a would replace this value.
            if(!tagnode.isClosed())
            {
                char chars[] = new char[current.length()];
                current.getChars(0, chars.length, chars, 0);
                tagnode.setValue(unescape(chars, 0, chars.length, new char[chars.length]).trim());
                break;
            }
        }
        resetBuffer(current);
    }

    private void handleTag()
    {
        boolean flag = Options.flag;
        int i = current.length();
        if(!flag)
        {
            // An empty tag such as <> prints strs[1] and creates nothing.
            if(i <= 0)
            {
                System.out.println(strs[1]);
                return;
            }
            // The first character is checked before trimming, so only a '/' or '?' directly after
            // '<' counts; < /a> becomes a node named /a.
            i = current.charAt(0);
            if(i == '/')
            {
                closeNode();
                return;
            }
            if(i == '?')
                resetBuffer(current);
            else
                addNode();
            return;
        }
        if(i == '/')
            resetBuffer(current);
        addNode();
        System.out.println(strs[1]);
    }

    private TagNode findOpenAncestor(TagNode tagnode)
    {
        boolean flag = Options.flag;
        while(tagnode != null)
        {
            if(flag)
                break;
            if(!tagnode.isClosed())
                return tagnode;
            tagnode = tagnode.getParent();
        }
        return null;
    }

    private void addNode()
    {
        boolean flag = Options.flag;
        TagNode tagnode = new TagNode(current.toString().trim());
        int i = nodes.size();
        if(!flag)
        {
            if(i != 0)
            {
                // The parent is the nearest open node on the chain up from the newest node: after
                // <a><b></b>, a new <c> goes under a. If every node on that chain is closed, the
                // new node has no parent but is still recorded.
                TagNode ancestor = findOpenAncestor((TagNode)nodes.elementAt(i - 1));
                if(ancestor != null)
                    ancestor.addChild(tagnode);
            }
            nodes.addElement(tagnode);
            resetBuffer(current);
        }
    }

    private TagNode findNode(String name)
    {
        boolean flag = Options.flag;
        if(name == null)
            return null;
        // Searches newest first for an open node with exactly this name, case-sensitively; an
        // unmatched end tag finds nothing and is dropped.
        for(int i = nodes.size() - 1; i >= 0; i--)
        {
            TagNode tagnode = (TagNode)nodes.elementAt(i);
            String nodeName = tagnode.getName();
            if(flag)
                break;
            if(nodeName != null && nodeName.equals(name) && !tagnode.isClosed())
                return tagnode;
        }
        return null;
    }

    private void closeNode()
    {
        boolean flag = Options.flag;
        // Trims the tag text and drops its leading '/' to get the name to close.
        TagNode tagnode = findNode(current.toString().trim().substring(1));
        if(!flag)
        {
            if(tagnode != null)
            {
                tagnode.setClosed(true);
                // Closing the tag named by strs[2], compared in lowercase, marks the whole parse
                // finished.
                if(tagnode.getName() != null && tagnode.getName().toLowerCase().equals(strs[2]))
                    closed = true;
            }
            resetBuffer(current);
        }
    }

    public void resetBuffer(StringBuffer stringbuffer)
    {
        boolean flag = Options.flag;
        if(!flag)
        {
            // Buffers are replaced, not cleared; current keeps pointing at the old object until
            // handleChar reassigns it, and a buffer that is neither field is left alone.
            if(stringbuffer == textBuffer)
            {
                textBuffer = new StringBuffer();
                return;
            }
            if(stringbuffer == tagBuffer)
                tagBuffer = new StringBuffer();
            return;
        }
        if(stringbuffer == textBuffer)
            tagBuffer = new StringBuffer();
    }

    // Reverses the XOR obfuscation applied to the string literals
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int i = 0;
        do
        {
            int k;
            // Keys repeat every five characters, so position 6 uses the same key as position 1.
            switch(i % 5)
            {
            case 0:
                k = 80;
                break;

            case 1:
                k = 56;
                break;

            case 2:
                k = 84;
                break;

            case 3:
                k = 63;
                break;

            default:
                k = 55;
                break;
            }
            chars[i] = (char)(chars[i] ^ k);
            i++;
        } while(i < chars.length);
        return (new String(chars)).intern();
    }

    /**
     * Every node created, in order; index 0 is the root returned by getRoot.
     */
    Vector nodes;
    StringBuffer textBuffer;
    StringBuffer tagBuffer;
    StringBuffer current;
    boolean inTag;
    boolean closed;
    private static String strs[];

    static 
    {
        String as[] = new String[3];
        as[0] = decode("\035Y8YX\"U1[\027%V=\\X4]tZD3Y$Z");
        as[1] = decode("\025U$KNpL5X");
        as[2] = decode("$W!M");
        strs = as;
    }
}
