/*
 * Converts a QueryTagInfo query result into a tree of serializable Group objects, each holding its
 * Tag list, copying id, name, remark and priority field by field and keeping the source order.
 */
package com.lib.migu.bean;

import com.rich.czlylibary.bean.GroupInfo;
import com.rich.czlylibary.bean.QueryTagInfo;
import com.rich.czlylibary.bean.TagInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class MiguTagResult implements Serializable {
    public ArrayList<Group> groupInfos;

    public void convert(QueryTagInfo result) {
        // A null result or a null group list returns early and leaves groupInfos as it was, so
        // callers see null rather than an empty list if nothing was ever converted.
        if (result == null || result.getGroupInfos() == null) return;
        // Each successful call replaces the list instead of appending to it, so calling convert
        // twice keeps only the second result's groups.
        groupInfos = new ArrayList<>();
        for (GroupInfo temp : result.getGroupInfos()) {
            Group group = new Group();
            group.groupId = temp.getGroupId();
            group.groupName = temp.getGroupName();
            group.remark = temp.getRemark();
            group.priority = temp.getPriority();
            // A group whose source tag list is null keeps tagInfos null, while an empty source
            // list gives an empty ArrayList, so readers must check for null.
            if (temp.getTagInfos() != null) {
                group.tagInfos = new ArrayList<>();
                for (TagInfo tagInfo : temp.getTagInfos()) {
                    Tag tag = new Tag();
                    tag.tagId = tagInfo.getTagId();
                    tag.tagName = tagInfo.getTagName();
                    tag.remark = tagInfo.getRemark();
                    tag.priority = tagInfo.getPriority();
                    group.tagInfos.add(tag);
                }
            }
            groupInfos.add(group);
        }
    }

    /**
     * Non-static inner class, so each Group is created through, and holds a reference to, the
     * enclosing MiguTagResult, as convert does with new Group().
     */
    public class Group implements Serializable {
        public String groupId;
        public String groupName;
        public String remark;
        public int priority;
        public ArrayList<Tag> tagInfos;

        @Override
        public String toString() {
            return "Group{" +
                    "groupId='" + groupId + '\'' +
                    ", groupName='" + groupName + '\'' +
                    ", remark='" + remark + '\'' +
                    ", priority=" + priority +
                    ", tagInfos=" + tagInfos +
                    '}';
        }
    }

    public class Tag implements Serializable {
        public String tagId;
        public String tagName;
        public String remark;
        public int priority;

        @Override
        public String toString() {
            return "Tag{" +
                    "tagId='" + tagId + '\'' +
                    ", tagName='" + tagName + '\'' +
                    ", remark='" + remark + '\'' +
                    ", priority=" + priority +
                    '}';
        }
    }

}
