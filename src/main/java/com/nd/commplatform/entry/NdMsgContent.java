/*
 * Splits a message into ordered NdTag pieces: for each action match, setContent adds the plain
 * text before it, then the action, and finally any text after the last match.
 */
package com.nd.commplatform.entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text of a system message, split into tags: plain text, and actions written as
 * {@code <a cmd="4" params="p1|p2">text</a>}.
 */
public class NdMsgContent
{
    /**
     * Reluctant body with DOTALL: action text may span lines and ends at the first closing tag.
     */
    private static final Pattern ACTION = Pattern.compile("<a cmd=\"(\\d+)\"(?: params=\"([^\"]*)\")?>(.*?)</a>", Pattern.DOTALL);

    private String content;
    private List<NdTag> tagList = new ArrayList<NdTag>();

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
        // Replaced on every call, so tags never pile up across messages; null or empty content
        // leaves it empty.
        tagList = new ArrayList<NdTag>();
        if (content == null)
        {
            return;
        }
        Matcher m = ACTION.matcher(content);
        int start = 0;
        while (m.find())
        {
            if (m.start() > start)
            {
                tagList.add(new NdTag(0, content.substring(start, m.start()), new ArrayList<String>(), false));
            }
            // Absent or empty params give an empty list; split drops trailing empty pieces, so
            // "p1||" yields [p1].
            List<String> params = m.group(2) == null || m.group(2).length() == 0
                    ? new ArrayList<String>() : Arrays.asList(m.group(2).split("\\|"));
            // For example, "Hi <a cmd="4">go</a>!" gives plain "Hi ", then action 4 with text
            // "go", then plain "!".
            tagList.add(new NdTag(Integer.parseInt(m.group(1)), m.group(3), params, true));
            start = m.end();
        }
        if (start < content.length())
        {
            tagList.add(new NdTag(0, content.substring(start), new ArrayList<String>(), false));
        }
    }

    public List<NdTag> getTagList()
    {
        return tagList;
    }
}
