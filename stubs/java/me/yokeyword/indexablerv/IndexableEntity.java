// Stand-in for the IndexableRecyclerView library's IndexableEntity: an item of an indexed list.
// See README.
package me.yokeyword.indexablerv;

public interface IndexableEntity {

    /** The text the item is indexed by; its first letter (A-Z, else "#") is the item's group. */
    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyin(String pinyin);
}
