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
        int i = inputstream.read();
        boolean flag = Options.flag;
        do
        {
            if(i == 10 || i == -1)
                break;
            i = inputstream.read();
        } while(!flag);
    }

    private String unescape(char source[], int offset, int length, char buffer[])
    {
        char out[] = buffer;
        boolean flag = Options.flag;
        if(!flag && out.length < length)
        {
            int k = length * 2;
            if(k < 0)
                k = 0x7fffffff;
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
                        case 48: // '0'
                        case 49: // '1'
                        case 50: // '2'
                        case 51: // '3'
                        case 52: // '4'
                        case 53: // '5'
                        case 54: // '6'
                        case 55: // '7'
                        case 56: // '8'
                        case 57: // '9'
                            value = (value << 4) + c - 48;
                            break;

                        case 65: // 'A'
                        case 66: // 'B'
                        case 67: // 'C'
                        case 68: // 'D'
                        case 69: // 'E'
                        case 70: // 'F'
                            value = (value << 4) + 10 + c - 65;
                            break;

                        case 97: // 'a'
                        case 98: // 'b'
                        case 99: // 'c'
                        case 100: // 'd'
                        case 101: // 'e'
                        case 102: // 'f'
                            value = (value << 4) + 10 + c - 97;
                            break;

                        default:
                            throw new IllegalArgumentException(strs[0]);
                        }
                    }
                    out[count++] = (char)value;
                    continue;
                }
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
        int i = inputstream.read();
        int j = inputstream.read();
        boolean flag = Options.flag;
        while(true)
        {
            if(i == 42)
            {
                // with the option flag set the comment end is never reached
                if(flag)
                    continue;
                if(j == 47)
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
        byte data[] = new byte[40960];
        int i = 0;
        while(true)
        {
            int j;
            if((j = bufferedinputstream.read(data, i, 10240)) != -1)
            {
                i += j;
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
                if(closed)
                    return;
                // '#' starts a line comment, "/*" a block comment
                if(i == 35)
                {
                    skipLine(bufferedinputstream);
                } else
                if(i == 92)
                {
                    if(inTag && current != null)
                        current.append((char)i);
                } else
                if(i != 47)
                {
                    handleChar((char)i);
                } else
                {
                    int j = bufferedinputstream.read();
                    if(j == 42)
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
        case 60: // '<'
            inTag = true;
            commitText();
            current = textBuffer;
            return;

        case 62: // '>'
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
            if(i <= 0)
            {
                System.out.println(strs[1]);
                return;
            }
            i = current.charAt(0);
            if(i == 47)
            {
                closeNode();
                return;
            }
            if(i == 63)
                resetBuffer(current);
            else
                addNode();
            return;
        }
        if(i == 47)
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
                TagNode tagnode1 = findOpenAncestor((TagNode)nodes.elementAt(i - 1));
                if(tagnode1 != null)
                    tagnode1.addChild(tagnode);
            }
            nodes.addElement(tagnode);
            resetBuffer(current);
        }
    }

    private TagNode findNode(String s)
    {
        boolean flag = Options.flag;
        if(s == null)
            return null;
        for(int i = nodes.size() - 1; i >= 0; i--)
        {
            TagNode tagnode = (TagNode)nodes.elementAt(i);
            String s1 = tagnode.getName();
            if(flag)
                break;
            if(s1 != null && s1.equals(s) && !tagnode.isClosed())
                return tagnode;
        }
        return null;
    }

    private void closeNode()
    {
        boolean flag = Options.flag;
        TagNode tagnode = findNode(current.toString().trim().substring(1));
        if(!flag)
        {
            if(tagnode != null)
            {
                tagnode.setClosed(true);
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
            switch(i % 5)
            {
            case 0: // '\0'
                k = 80;
                break;

            case 1: // '\001'
                k = 56;
                break;

            case 2: // '\002'
                k = 84;
                break;

            case 3: // '\003'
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
