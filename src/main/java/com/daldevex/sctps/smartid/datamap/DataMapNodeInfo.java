/*
 * Each DataMapNodeInfo is one node of a tree map that is filled in from serialized data. Nodes are
 * linked through plain fields and through lazily filled caches. children() builds a typed copy of
 * the child list, caches it, and sets each kept child's parent. nextSibling() and siblings()
 * depend on that parent link, so children() or firstChild() must be called on a parent before its
 * children can walk to their siblings. coaxLength() caches a value read from the path elements,
 * and reset() zeroes the counters and drops the lists and links.
 */
package com.daldevex.sctps.smartid.datamap;

import com.daldevex.sctps.utils.JdsuLog;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class DataMapNodeInfo implements Serializable{
    public int ampCount;
    public int coaxLength;
    /**
     * Cache for coaxLength(). A value of zero or less counts as not yet found, so the path-element
     * scan runs again on every call until a positive value is cached. It is separate from the
     * public coaxLength field, which coaxLength() never reads.
     */
    int lazyCoaxLength;
    public int epCount;
    public int filterCount;
    public int flags;
    public int height;
    public int impairmentCount;
    public int label;
    public int level;
    public long limitCheckCrossoverFailures;
    public long limitCheckFailures;
    public DataMapNodeInfo nextSibling;
    /**
     * Typed copy of children built by children(). Once set it is returned as is, so later changes
     * to children are not seen until reset() drops it.
     */
    public Vector<DataMapNodeInfo> lazyChildren;
    /**
     * Cache for nextSibling(). It stays null for the last child.
     */
    DataMapNodeInfo lazyNextSibling;
    public DataMapNodeInfo firstChild;
    DataMapNodeInfo lazyFirstChild;
    public DataMapNodeInfo parent;
    public Vector<DataMapNodeInfo> siblings;
    public Vector<DataMapNodeInfoPathElements> lazyPathElements;
    public Vector<DataMapNodeInfo> children;
    /**
     * children() keeps values 0, 1 and 2 as the unattached, probe and splitter subclasses and
     * skips every other value.
     */
    public int nodeType;
    public Vector<DataMapNodeInfoPathElements> pathElements;
    public int splitCount;
    public long numOutputs;
    public int totalCount;
    public long type;
    public int ymax;
    public int ymin;
    public int ypos;

    /**
     * Zeroes the counters and drops the list and link fields. For each linked neighbour (parent,
     * first child, next sibling and the two lazy links) it also empties and nulls that neighbour's
     * children and pathElements lists. clear() empties the Vector object itself, so any other
     * holder of the same Vector sees it empty.
     */
    public void reset() {
        this.ampCount = 0;
        this.filterCount = 0;
        this.height = 0;
        this.impairmentCount = 0;
        this.label = 0;
        this.level = 0;
        this.limitCheckCrossoverFailures = 0;
        this.limitCheckFailures = 0;
        this.nodeType = 0;
        this.totalCount = 0;
        this.ymax = 0;
        this.ymin = 0;
        this.ypos = 0;

        if (children != null){
            children.clear();
            children = null;
        }

        if (pathElements != null){
            pathElements.clear();
            pathElements = null;
        }

        coaxLength = 0;

        if (parent != null){
            if (parent.children != null){
                parent.children.clear();
                parent.children = null;
            }

            if (parent.pathElements != null){
                parent.pathElements.clear();
                parent.pathElements = null;
            }

            parent = null;
        }

        if (firstChild != null){
            if (firstChild.children != null){
                firstChild.children.clear();
                firstChild.children = null;
            }

            if (firstChild.pathElements != null){
                firstChild.pathElements.clear();
                firstChild.pathElements = null;
            }

            firstChild = null;
        }

        if (nextSibling != null){
            if (nextSibling.children != null){
                nextSibling.children.clear();
                nextSibling.children = null;
            }

            if (nextSibling.pathElements != null){
                nextSibling.pathElements.clear();
                nextSibling.pathElements = null;
            }

            nextSibling = null;
        }

        if (lazyFirstChild != null){
            if (lazyFirstChild.children != null){
                lazyFirstChild.children.clear();
                lazyFirstChild.children = null;
            }

            if (lazyFirstChild.pathElements != null){
                lazyFirstChild.pathElements.clear();
                lazyFirstChild.pathElements = null;
            }

            lazyFirstChild = null;
        }

        if (lazyNextSibling != null){
            if (lazyNextSibling.children != null){
                lazyNextSibling.children.clear();
                lazyNextSibling.children = null;
            }

            if (lazyNextSibling.pathElements != null){
                lazyNextSibling.pathElements.clear();
                lazyNextSibling.pathElements = null;
            }

            lazyNextSibling = null;
        }

        if (siblings != null){
            siblings.clear();
            siblings = null;
        }

        if (lazyPathElements != null){
            lazyPathElements.clear();
            lazyPathElements = null;
        }

        if (lazyChildren != null){
            lazyChildren.clear();
            lazyChildren = null;
        }
    }

    /**
     * Returns null until this node's parent is set, which the parent's children() does. Example: a
     * parent has three children and this node is at index 1, so 1+1 is not 3 and the child at
     * index 2 is cached and returned. At index 2, 3 equals the size, so null is returned; nothing
     * is cached, so the lookup repeats on the next call.
     */
    public DataMapNodeInfo nextSibling(){
        DataMapNodeInfo nextSibling = null;

        if (parent != null){
            if (lazyNextSibling != null){
                nextSibling = lazyNextSibling;
            } else {
                if (parent.children() != null && parent.children().size() > 0) {
                    JdsuLog.e("Map View", "Next Sibling, Children count : " + parent.children().size());
                    // indexOf compares with equals, which this class does not override, so it
                    // matches by identity.
                    long myIndex = parent.children().indexOf(this);
                    if (myIndex+1 == parent.children().size()){
                        lazyNextSibling = null;
                    } else {
                        lazyNextSibling = parent.children().get((int)(myIndex+1));
                    }
                    nextSibling = lazyNextSibling;
                } else {
                     JdsuLog.e("Map View", "Next Sibling, Children count : 0 or null object");
                }
            }
        }

        return nextSibling;
    }

    /**
     * Goes through children(), so it builds the typed child cache and sets parents as a side
     * effect. The firstChild field is not consulted.
     */
    public DataMapNodeInfo firstChild(){
        DataMapNodeInfo firstChild = null;

        if (children() != null && children().size() > 0){

            firstChild = children().get(0);

        }

        return firstChild;
    }

    /**
     * Returns the cached typed list if one exists. Otherwise it builds the list only when children
     * is non-empty; for a null or empty list it returns null and caches nothing.
     */
    Vector<DataMapNodeInfo> children() {
        Vector<DataMapNodeInfo> _children = null;

        if (lazyChildren != null){
            _children = lazyChildren;
        } else {
            if (children != null && children.size() > 0) {
                Vector<DataMapNodeInfo> tmpChildren = new Vector<DataMapNodeInfo>();

                for (int i = 0; i < children.size(); i++) {
                    DataMapNodeInfo currentChild = children.get(i);
                    switch (currentChild.nodeType) {
                        case 0:
                            // Each cast throws ClassCastException if the child's runtime class
                            // does not match its nodeType.
                            SCHSmartIDMapUnattachedNode unattachedNode = (SCHSmartIDMapUnattachedNode) currentChild;
                            tmpChildren.add(unattachedNode);
                            break;
                        case 1:
                            SCHSmartIDMapProbeNode probeNode = (SCHSmartIDMapProbeNode) currentChild;
                            tmpChildren.add(probeNode);
                            break;
                        case 2:
                            SCHSmartIDMapSplitterNode splitterNode = (SCHSmartIDMapSplitterNode) currentChild;
                            tmpChildren.add(splitterNode);
                            break;
                        default:
                            // unknown node types are left out of the child list
                            continue;
                    }

                    // The back-link is set only for kept children, and nextSibling() and
                    // siblings() rely on it.
                    currentChild.parent = this;
                }

                lazyChildren = tmpChildren;
                _children = lazyChildren;
            }
        }

        return _children;
    }

    /**
     * Returns the cached value when it is positive. Otherwise it takes coaxLength from the first
     * path element whose elementType is 0 and caches it, or returns 0 when none matches. A found
     * value of 0 is returned but leaves the cache unset.
     */
    public long coaxLength(){

        if (lazyCoaxLength <= 0) {
            for (DataMapNodeInfoPathElements pathElement : pathElements) {
                if (pathElement.elementType == 0) {
                    lazyCoaxLength = pathElement.coaxLength;

                    JdsuLog.e("Map View", "Coax Length for element type 0 : " + lazyCoaxLength);

                    return lazyCoaxLength;
                }
            }
        } else {
            JdsuLog.e("Map View", "Coax Length already calculated : " + lazyCoaxLength);
            return lazyCoaxLength;
        }

        return 0;
    }

    /**
     * Returns a new Vector copied from the parent's typed children with this node removed, so
     * changes to the result leave the tree as it was. With no parent it returns an empty Vector.
     * The siblings field is neither read nor set.
     */
    public Vector<DataMapNodeInfo> siblings(){
        Vector<DataMapNodeInfo> siblings;

        if (parent == null){
            siblings = new Vector<DataMapNodeInfo>();
        } else {
            siblings = new Vector<DataMapNodeInfo>(parent.children());
            siblings.remove(this);
        }

        return siblings;
    }
}
