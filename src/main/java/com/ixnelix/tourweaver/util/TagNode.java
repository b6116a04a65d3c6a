/*
 * Holds one element of a parsed tag tree: a name, an optional text value, ordered children, a link
 * to the parent, and a closed flag that TagParser sets when the matching end tag arrives. addChild
 * sets the child's parent link, and dump walks those links to work out each node's indent depth.
 */
package com.ixnelix.tourweaver.util;

import com.ixnelix.tourweaver.a.Counters;
import java.util.Vector;

public class TagNode
{

    public TagNode()
    {
        children = new Vector();
        closed = false;
        parent = null;
    }

    public TagNode(String s)
    {
        children = new Vector();
        closed = false;
        parent = null;
        name = s;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void setName(String s)
    {
        name = s;
    }

    public String getName()
    {
        return name;
    }

    public void setValue(String s)
    {
        value = s;
    }

    public String getValue()
    {
        return value;
    }

    public void setParent(TagNode tagnode)
    {
        parent = tagnode;
    }

    public TagNode getParent()
    {
        return parent;
    }

    /**
     * The Vector does not check for duplicates, so adding the same node twice lists it twice.
     */
    public void addChild(TagNode tagnode)
    {
        children.addElement(tagnode);
        tagnode.setParent(this);
    }

    /**
     * Removes only the first occurrence and leaves the removed node's parent link as it was.
     */
    public void removeChild(TagNode tagnode)
    {
        children.removeElement(tagnode);
    }

    /**
     * Scans only direct children, matching names exactly and case-sensitively into a new Vector; a
     * null name gives an empty result. With Options.flag set and at least one child, the live
     * children Vector itself is returned.
     */
    public Vector findChildren(String name)
    {
        boolean flag = Options.flag;
        Vector vector = new Vector();
        for(int i = 0; i < children.size(); i++)
        {
            if(flag)
                return children;
            TagNode tagnode = (TagNode)children.elementAt(i);
            if(name != null && name.equals(tagnode.getName()))
                vector.addElement(tagnode);
        }
        return vector;
    }

    public Vector getChildren()
    {
        return children;
    }

    public boolean hasNoChildren()
    {
        return children.isEmpty();
    }

    public void dump()
    {
        boolean flag = Options.flag;
        // Depth is the count of ancestors: a grandchild of the root gets two indent strings before
        // its name.
        int i = 0;
        for(TagNode tagnode = parent; tagnode != null; tagnode = tagnode.getParent())
        {
            i++;
            if(flag)
                break;
        }
        // one indent per ancestor
        for(int j = 0; j < i; j++)
        {
            System.out.print(strs[1]);
            if(flag)
                break;
        }
        if(!flag || i == 0)
            System.out.print(name);
        if(!flag)
        {
            // The value, when present, follows the name after the separator in strs[0], all on one
            // line.
            if(value != null)
                System.out.print(strs[0] + value);
            System.out.println();
        }
        for(int k = 0; k < children.size(); k++)
        {
            ((TagNode)children.elementAt(k)).dump();
            if(flag)
                break;
        }
        // Runs at the end of every dump call, including each recursive one, so with a nonzero
        // Counters.count the shared flag flips once per call.
        if(Counters.count != 0)
            Options.flag = !flag;
    }

    // Reverses the XOR obfuscation applied to the string literals
    private static String decode(String s)
    {
        char chars[] = s.toCharArray();
        int i = 0;
        do
        {
            int k;
            // Keys repeat every five characters, so position 7 uses the same key as position 2.
            switch(i % 5)
            {
            case 0:
                k = 116;
                break;

            case 1:
                k = 96;
                break;

            case 2:
                k = 64;
                break;

            case 3:
                k = 51;
                break;

            default:
                k = 123;
                break;
            }
            chars[i] = (char)(chars[i] ^ k);
            i++;
        } while(i < chars.length);
        return (new String(chars)).intern();
    }

    String name;
    String value;
    Vector children;
    boolean closed;
    TagNode parent;
    private static String strs[];

    /**
     * strs[0] separates a name from its value in dump, and strs[1] is printed once per indent
     * level.
     */
    static 
    {
        String as[] = new String[2];
        as[0] = decode("T]`");
        as[1] = decode("T@");
        strs = as;
    }
}
