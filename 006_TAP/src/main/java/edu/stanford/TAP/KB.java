package edu.stanford.TAP;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/** An API for accessing semantic web data.  This
  * serves as an abstraction over multiple data storage implementations. */
public abstract class KB {
    public static int LEX_DISTANCE_PENALTY = 1;
    public static int LEX_TOO_MANY_PENALTY = 2;
    public static Random rgen = new Random();
    String kburl = null;
    int seqnum = 0;

    /** Prepare the knowledge base to be shut down
      * (release any resources allocated).  This may be called
      * multiple times, so it should be idempotent. */
    public abstract void Shutdown();

    /** Enumerate all sources of the given target
      * and arc (all nodes that have the arc pointing to the target)
      * @param target The target node
      * @param arc The arc attached to each source node
      * @return A Cursor with all sources */
    public abstract Cursor GetSources(String target, String arc);
    /** Enumerate all targets of the given source and
      * arc (all nodes that the source points to on the given arc)
      * @param source The source node
      * @param arc The arc attached to the source
      * @return A Cursor with all targets */
    public abstract Cursor GetTargets(String source, String arc);

    /** Enumerate all arcs that originate at the given
      * source node (all arcs that have source s)
      * @param source The source node
      * @return A Cursor with all arcs */
    public abstract Cursor GetArcs(String source);
    /** Enumerate all arcs that point to the given node
      * (all arcs that have target s)
      * @param target The target node
      * @return A Cursor with all arcs */
    public abstract Cursor GetArcsIn(String target);

    /** Determine whether the given relationship between source and target exists
     * @param source The source node
     * @param arc The arc
     * @param target The target node 
     * @return True if an arc exists */
    public abstract boolean HasAssertion(String source,
                                         String arc,
                                         String target);

    /** Add an assertion to the database.
      * @param subj The subject node
      * @param pred The predicate
      * @param obj The object node */
    public abstract void AddAssertion(String subj,
                                      String pred,
                                      String obj);

    /** Remove any relationship between source, arc, and target
     * @param subj The subject
     * @param pred The predicate
     * @param obj The object */
    public abstract void Unassert(String subj, String pred, String obj);

    /** Remove any relationship concerning this node (any arc
     * from or to the node will be removed).
     * @param nodename The name of the node to remove */
    public abstract void RemoveNode(String nodename);

    /** Enumerate all nodes in the database.
      * @return Cursor with all nodes */
    public abstract Cursor GetAllNodes();

    /** Get all nodes whose lexical data matches the given text.
      * @param label The text to match
      * @return Cursor with all matches */
    public abstract Cursor GetLexiconMatches(String label);

    /** Make an assertion unless there is already the
      * relationship in the database.
      * @param source The source node
      * @param arc The arc attached to the source node
      * @param target The target node */
    public void Assert(String source, String arc, String target) {
        if (source.equals("Node")) {
            source = "Resource";
        }
        if (source.equals("PropertyType")) {
            source = "Property";
        }
        if (target.equals("Node")) {
            target = "Resource";
        }
        if (target.equals("PropertyType")) {
            target = "Property";
        }
        if (source.length() != 0 &&
            arc.length() != 0 &&
            target.length() != 0) {
            // With non-scalar properties, we don't want to add the same
            // relationship twice.  Check against the given combination.
            if (!HasAssertion(source,arc,target)) {
                AddAssertion(source,arc,target);
            }
        }
    }

    /** Assert a description's properties to an anonymous node.
      * @param d The description
      * @return The oid assigned to the description */
    public String AssertDescription(Description d) {
        String oid = null;
        Object item = d.GetRestrictionValue("oid");
        if (item != null && item instanceof String) {
            oid = (String)item;
        } else {
            oid = NewOid();
        }
        Vector restrictions = d.GetRestrictionSet();
        Enumeration e = restrictions.elements();
        while (e.hasMoreElements()) {
            Restriction r = (Restriction)e.nextElement();
            String arc = r.GetArc();
            String targetType = r.GetTargetType();
            Object target = r.GetTarget();
            String toid = null;
            if (targetType.equals("description")) {
                toid = AssertDescription((Description)target);
            } else {
                toid = (String)target;
            }
            if (!arc.equals("oid")) {
                Assert(oid,arc,toid);
            }
        }
        return oid;
    }

    /** Get a description containing the outgoing properties of a node.
      * @param iname The name of the node to get
      * @param includeOid True to add the node name as the "oid" property
      * @return The description */
    public Description DescriptionFromNode(String iname, boolean includeOid) {
        Description d = new Description(null);
        if (includeOid) {
            d.AddArcTarget("oid",iname);
        }
        Cursor tcur = GetArcs(iname);
        String arc = tcur.Next();
        while (arc != null) {
            Cursor xcur = GetTargets(iname,arc);
            String arcset = xcur.Next();
            while (arcset != null) {
                d.AddArcTarget(arc,arcset);
                arcset = xcur.Next();
            }
            xcur.Release();
            arc = tcur.Next();
        }
        tcur.Release();
        return d;
    }

    /** Copy all outgoing properties from one node to another,
      * except for "oid"
      * @param source The node to copy from
      * @param target The node to copy to*/
    public void CopyAssertions(String source, final String target) {
        Description d = DescriptionFromNode(source,false);
        Enumeration e = d.GetRestrictionSet().elements();
        while (e.hasMoreElements()) {
            Restriction r = (Restriction)e.nextElement();
            String arc = r.GetArc();
            String toid = (String)r.GetTarget();
            if (!arc.equals("oid")) {
                Assert(target,arc,toid);
            }
        }
    }

    /** Determine if name represents a node in the graph
      * @param name The node name to check
      * @return True if the node is in the graph */
    public boolean HasNode(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (Character.isWhitespace(name.charAt(i))) {
                return false;
            }
        }
        Cursor arccur = GetArcs(name);
        String val = arccur.Next();
        arccur.Release();
        return val != null;
    }

    /** Get one source that has the given target and arc
      * @param target The target node
      * @param arc The arc attached to the source node
      * @return One source node */
    public String GetSource(String target, String arc) {
        Cursor scur = GetSources(target,arc);
        String source = scur.Next();
        scur.Release();
        return source;
    }

    /** Get one target of the given source and arc
      * @param source The source node
      * @param arc The arc attached to the source node
      * @return One target node */
    public String GetTarget(String source, String arc) {
        Cursor tcur = GetTargets(source,arc);
        String target = tcur.Next();
        tcur.Release();
        return target;
    }

    /** Gets a cursor over all subclasses (walking "subclass of" arcs).
      * @param classname The name of the class to use
      * @return A cursor over subclasses */
    public Cursor EnumerateSubClasses(String classname) {
        Cursor cur = GetSources(classname,"subClassOf");
        class escFilter implements CursorFilter {
            public String FilterItem(Cursor thiscur, String item) {
                KB kb = thiscur.GetKnowledgeBase();
                thiscur.AddCursor(kb.EnumerateSubClasses(item));
                return item;
            }
        }
        cur.AddOutputFilter(new escFilter());
        return cur;
    }

    /** Gets a cursor over all superclasses (walking "subclass of" arcs).
      * @param classname The name of the class to use
      * @return A cursor over super classes */
    public Cursor EnumerateSuperClasses(String classname) {
        Cursor cur = GetTargets(classname,"subClassOf");
        class espcFilter implements CursorFilter {
            public String FilterItem(Cursor thiscur, String item) {
                KB kb = thiscur.GetKnowledgeBase();
                thiscur.AddCursor(kb.EnumerateSuperClasses(item));
                return item;
            }
        }
        cur.AddOutputFilter(new espcFilter());
        return cur;
    }

    /** Gets a cursor over all nodes having the given assertion.  Allows for the inversion
      * of the assertion, walking only superclasses, or walking all superclasses and
      * subclasses.
      * @param orig The name of the node to match
      * @param arc The arc to match
      * @param inverse If true, gets all nodes that (orig,arc,node).  If false,
      * get all nodes that (node,arc,orig).
      * @param walkSupers If true, we will walk all superclasses of the given
      * node (orig)
      * @param walkSubs If true, we will walk all subclasses of the given
      * node (orig)
      * @return A cursor over all matching nodes, which may have repeats
      */
    public Cursor GetReferences(String orig, String arc, boolean inverse, boolean walkSupers, boolean walkSubs) {
        Cursor cur = null;
        if (inverse) {
            cur = GetTargets(orig,arc);
        } else {
            cur = GetSources(orig,arc);
        }
        if (walkSubs) {
            Cursor csc = EnumerateSubClasses(orig);
            String classname = csc.Next();
            while (classname != null) {
                cur.AddCursor(GetReferences(classname,arc,inverse,walkSupers,walkSubs));
                classname = csc.Next();
            }
            csc.Release();
        } else if (walkSupers) {
            Cursor csc = EnumerateSuperClasses(orig);
            String classname = csc.Next();
            while (classname != null) {
                cur.AddCursor(GetReferences(classname,arc,inverse,walkSupers,walkSubs));
                classname = csc.Next();
            }
            csc.Release();
        }
        return cur;
    }

    /** Determine if a string matches all of the word boundaries at start
      * and end.  For example, StringHasWord("play","you play dead") is true
      * but StringHasWord("play","player") is false.
      * @param word Word to match
      * @param str String to match
      * @return True if the word is in the string */
    public boolean StringHasWord(String word, String str) {
        word = word.toLowerCase();
        str = str.toLowerCase();
        int wordlen = word.length();
        int pos = str.indexOf(word);
        while (pos != -1) {
            if (!(pos > 0 && Character.isLetterOrDigit(str.charAt(pos-1))) &&
                !(str.length() > pos+wordlen && Character.isLetterOrDigit(str.charAt(pos+wordlen)))) {
                return true;
            }
            pos = (pos < str.length()) ? str.indexOf(word,pos+1) : -1;
        }
        return false;
    }

    /** Determine if title is found as a whole word in any of the
      * lexical data for node.
      * @param title The text to match
      * @param node The name of the node to match
      * @return True if the string is contained in the lexical data for the node */
    public boolean TitleHasWord(String title, String node) {
        Cursor cur = this.GetLexicalArcTargets(node);
        String str = cur.Next();
        boolean rc = false;
        while (str != null) {
            if (StringHasWord(title,str)) {
                rc = true;
                break;
            }
            str = cur.Next();
        }
        cur.Release();
        return rc;
    }

    static String defaultStops[] = {
        "a",
        "an",
        "the",
        "for",
        "and",
        "of"
    };

    /** Return true if the word should be ignored for display purposes.
      * @param word The word string to check
      * @return True if the word should be ignored */
    public boolean IsIgnoredWord(String word) {
        for (int i = 0; i < word.length(); i++) {
            if (!Character.isWhitespace(word.charAt(i))) {
                for (int j = 0; j < defaultStops.length; j++) {
                    if (word.equals(defaultStops[j])) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /** Make a title string for a node that doesn't have an
      * associated title.
      * @param name The name of the node
      * @return The title of the node  */
    public String MakeTitle(String name) {
        name = XML.SplitNamespace(name).tag;

        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            if (i > 0 &&
                Character.isLowerCase(name.charAt(i-1)) &&
                Character.isUpperCase(name.charAt(i))) {
                buf.append(' ');
            }
            if (!Character.isLetterOrDigit(name.charAt(i))) {
                buf.append(' ');
            } else {
                buf.append(name.charAt(i));
            }
        }
        return buf.toString();
    }

    /** Split a group of words into a list of words in lowercase.
      * For example, "b c" would return ("b","c")
      * @param str The words to split
      * @return The list of words in lowercase. */
    public Vector SplitWords(String str) {
        str = str.trim().toLowerCase();
        int i = 0;
        Vector rc = new Vector();
        while (i < str.length()) {
            int j = i;
            while (j < str.length() &&
                   !Character.isWhitespace(str.charAt(j))) {
                j++;
            }
            rc.addElement(str.substring(i,j));
            i = j;
            while (i < str.length() &&
                   Character.isWhitespace(str.charAt(i))) {
                i++;
            }
        }
        return rc;
    }

    /** Remove all assertions of a certain type.
      * @param source The source node 
      * @param arc The arc to remove
      * @return The number of assertions removed  */
    public int RemoveSet(String source, String arc) {
        int count = 0;
        Cursor cur = this.GetTargets(source,arc);
        String str = cur.Next();
        while (str != null) {
            this.Unassert(source,arc,str);
            str = cur.Next();
            count++;
        }
        cur.Release();
        return count;
    }

    /** Get one direct class of the given node.
      * @param node The node with the instance relationship
      * @return One class to which the node is an instance */
    public String GetInstanceOf(String node) {
        return GetTarget(node,"type");
    }

    /** Determines whether the given node is linked to the 
      * candidate class via an "instance of" or "subclass of" relation.
      * @param node The node to check
      * @param checkclass The name of the class to check against
      * @return True if the node is an instance of the given class */
    public boolean IsInstanceOf(String node, String checkclass) {
        Cursor cur = GetTargets(node,"type");
        String str = cur.Next();
        boolean rc = false;
        while (str != null) {
            if (str.equals(checkclass) ||
                IsSubClassOf(str,checkclass)) {
                rc = true;
                break;
            }
            str = cur.Next();
        }
        cur.Release();
        return rc;
    }

    /** Determines whether the given node is a strict subclass of the
      * candidate class.  Walks any "subclass of" relation.
      * @param node The name of the node to check
      * @param checkclass The name of the class to check against
      * @return True if the node is a strict subclass of the given class */
    public boolean IsSubClassOf(String node, String checkclass) {
        boolean rc = false;
        Cursor cur = GetTargets(node,"subClassOf");
        String str = cur.Next();
        while (str != null) {
            if (str.equals(checkclass)) {
                rc = true;
                break;
            } else if (!str.equals(node)) {
                if (IsSubClassOf(str,checkclass)) {
                    rc = true;
                    break;
                }
            }
            str = cur.Next();
        }
        cur.Release();
        return rc;
    }

    /** Determine if any item in the cursor is a subclass of the given class name */
    private boolean _WalkAncestorCursor(Cursor acur, String cname) {
        // the first item of the cursor is skipped
        acur.Next();
        String str = acur.Next();
        boolean rc = false;
        while (str != null) {
            if (IsAncestor(cname,str)) {
                rc = true;
                break;
            }
            str = acur.Next();
        }
        acur.Release();
        return rc;
    }

    /** Walks the "type" and "subClassOf" relationships to determine if the
      * given node is related in a direct ancestor relationship to the
      * given class name.  Also returns true if the node is the same as
      * the name of the given class.  For example, IsAncestor(person,x)
      * is true if x is an instance of scientist which is a subclass of 
      * person.
      * @param cname The name of the candidate class
      * @param node The name of the node to check
      * @return True if node is in some way subclass-to or sameas-to candidate.*/
    public boolean IsAncestor(String cname, String node) {
        if (cname.equals(node)) {
            return true;
        }
        if (node.equals("Class")) {
            return false;
        }
        if (node.equals("Resource")) {
            return false;
        }
        if (IsInstanceOf(node,cname)) {
            return true;
        }
        if (!IsInstanceOf(node,"Class")) {
            if (_WalkAncestorCursor(GetTargets(node,"type"),cname)) {
                return true;
            }
        }
        if (_WalkAncestorCursor(GetTargets(node,"subClassOf"),cname)) {
            return true;
        }
        return false;
    }

    /** Replace one assertion with another.  Note that if the source
      * does not already have the old assertion, then this does nothing.
      * @param source The source node of the original and new assertion
      * @param arc The arc attached to the source node 
      * @param oldtgt The target node of the old relationship
      * @param newtgt The target node of the new relationship
      * @return 1 if a replacement occurred, 0 otherwise  */
    public int Replace(String source, String arc, String oldtgt, String newtgt) {
        int rc = 0;
        if (this.HasAssertion(source,arc,oldtgt)) {
            this.Unassert(source,arc,oldtgt);
            this.Assert(source,arc,newtgt);
            rc++;
        }
        return rc;
    }

    static String lexarcs[] = {
        "title",
        "label",
        "plural",
        "adjective"
    };

    /** Get the list of arcs that can contain lexical information
      * to be compared against search terms
      * @return The list of lexical arcs */
    public String[] GetLexiconArcs() {
        return lexarcs;
    }

    /** Determines whether the given arc can contain lexical information
     *  @param arc The arc to check
     *  @return True if the arc can contain lexical information */
    public boolean IsLexiconArc(String arc) {
        for (int i = 0; i < lexarcs.length; i++) {
            if (lexarcs[i].equals(arc)) {
                return true;
            }
        }
        return false;
    }

    /** Gets a cursor over all lexical data of a node. 
      * @param node The node whose lexical items are
      * desired
      * @return The cursor over lexical data */
    public Cursor GetLexicalArcTargets(String node) {
        Cursor cur = new Cursor(this);
        for (int i = 0; i < lexarcs.length; i++) {
            Cursor tcur = GetTargets(node,lexarcs[i]);
            cur.AddCursor(tcur);
        }
        return cur;
    }

    /** Get the common url prefix of the knowledge base
     *  @return The url prefix of the knowledge base */
    public String GetURL() {
        return kburl;
    }

    /** Set the common url prefix of the knowledge base
     * @param newurl The new URL prefix of the knowledge base */
    public void SetURL(String newurl) {
        kburl = newurl;
    }

    /** Add the URL prefix if the knowledge base has one
     * @param local The local name of the node
     * @return The node name with the prefix */
    public String AddNamespace(String local) {
        if (kburl != null && kburl.length() != 0) {
            if (kburl.endsWith("/") || kburl.endsWith("#")) {
                return kburl + local;
            } else {
                return kburl +
                    (local.startsWith("#") ? "" : "#") + local;
            }
        }
        return local;
    }

    /** Remove the URL prefix of the knowledge base if it has one
     * @param uri The node name to strip
     * @return The node name without the prefix */
    public String StripNamespace(String uri) {
        if (kburl != null) {
            if (uri.startsWith(kburl)) {
                uri = uri.substring(kburl.length());
            }
        }
        if (uri.startsWith("/")) {
            uri = uri.substring(1);
        }
        if (uri.startsWith("#")) {
            uri = uri.substring(1);
        }
        return uri;
    }

    /** Determines if a piece of text matches a node.  If the match is successful,
      * the name of the arc containing the lexical element is returned.
      * @param text The text to check
      * @param node The name of the node to check against the text
      * @return The name of the arc if the text matches the node, null if
      * the text does not match the node */
    public String GetLexiconMatchArc(String text, String node) {
        String arcs[] = GetLexiconArcs();
        Vector terms = SplitWords(text);
        for (int i = 0; i < arcs.length; i++) {
            Cursor cur = GetTargets(node,arcs[i]);
            boolean rc = false;
            String str = cur.Next();
            while (str != null) {
                int j;
                for (j = 0; j < terms.size(); j++) {
                    if (!StringHasWord((String)terms.elementAt(j),str)) {
                        break;
                    }
                }
                if (j >= terms.size()) {
                    rc = true;
                    break;
                }
                str = cur.Next();
            }
            cur.Release();
            if (rc) {
                return arcs[i];
            }
        }
        return null;
    }

    /** Get all nodes whose label matches the given item
      * in lexicographic order, with the closest match first
      * @param label The text to match
      * @param remaining The list of nodes to check against
      * @return Cursor with all matches, in order */
    public Cursor GetLexiconMatchesConstrained(String label, Vector remaining) {
        Cursor cur = GetSortedLexiconMatches(label);
        cur.RestrictNodes(remaining);
        return cur;
    }

    /** Structure for sorting lexical matches. */
    class sortedNode {
        public String node;
        public int score;
        public int sortPriority;
        public sortedNode(String name, int score, int priority) {
            this.node = name;
            this.score = score;
            this.sortPriority = priority;
        }
    }

    /** Sort the given cursor according to the lexical closeness of the
      * match.
      * @param label The original text to match
      * @param cur The nodes that were deemed "matches"
      * @return The sorted vector of sortedNode */
    private Vector SortLexiconMatchesArray(String label, Cursor cur)  {
        Vector terms = SplitWords(label);
        Vector rc = new Vector();
        String id = cur.Next();
        while (id != null) {
            int bestScore = -1000000;
            Cursor tcur = GetLexicalArcTargets(id);
            String str = tcur.Next();
            while (str != null) {
                int score = 0;
                Vector words = SplitWords(str);
                int pos = 0;
                Enumeration en = terms.elements();
                while (en.hasMoreElements()) {
                    String word = (String)en.nextElement();
                    int i = pos;
                    int dist = 0;
                    while (i < words.size() &&
                           !word.equals(words.elementAt(i))) {
                        i++;
                        dist++;
                    }
                    if (i >= words.size()) {
                        dist = 1;
                        i = pos - 1;
                        while (i != -1 &&
                               !word.equals(words.elementAt(i))) {
                            i--;
                            dist++;
                        }
                    }
                    if (i >= 0 && i < words.size()) {
                        pos = i;
                    }
                    score -= dist*LEX_DISTANCE_PENALTY;
                }
                score -= (words.size() - terms.size())*LEX_TOO_MANY_PENALTY;
                if (score > bestScore) {
                    bestScore = score;
                }
                str = tcur.Next();
            }
            tcur.Release();
            str = GetTarget(id,"sortPriority");
            int priority = 0;
            if (str != null) {
                priority = Integer.parseInt(str);
            }
            rc.addElement(new sortedNode(id,bestScore,priority));
            id = cur.Next();
        }
        class byScoreAndPriority implements Comparator {
            public int compare(Object arg1_object, Object arg2_object) {
                sortedNode arg1 = (sortedNode)arg1_object;
                sortedNode arg2 = (sortedNode)arg2_object;
                if (arg1.score != arg2.score) {
                    return ((arg2.score < arg1.score) ? (-1) : 1);
                }
                if (arg1.sortPriority == arg2.sortPriority) {
                    return 0;
                }
                return ((arg2.sortPriority < arg1.sortPriority) ? (-1) : 1);
            }
        }
        Collections.sort(rc,new byScoreAndPriority());
        return rc;
    }

    /** Get all nodes whose label matches the given item
      * in lexicographic order, with the closest match first
      * @param label The text to match
      * @return Cursor with all matches, in order */
    public Cursor GetSortedLexiconMatches(String label) {
        Cursor cur = GetLexiconMatches(label);
        return SortLexiconMatches(label,cur);
    }

    /** Sort the given cursor according to the lexical closeness of the
      * match, and return the new, sorted cursor.  The original cursor
      * is released and can no longer be used.
      * @param label The text to search for
      * @param cur The cursor (in arbitrary order)
      * @return The sorted cursor (the original cursor is released and can't be used) */
    public Cursor SortLexiconMatches(String label, Cursor cur) {
        Cursor ncur = new Cursor(this);
        Vector array = SortLexiconMatchesArray(label,cur);
        class slmSource implements CursorSource {
            Vector sorted;
            int pos;
            public slmSource(Vector varray) {
                sorted = varray;
                pos = 0;
            }
            public String NextItem(Cursor cur) {
                if (pos >= sorted.size()) {
                    return null;
                }
                sortedNode item = (sortedNode)sorted.elementAt(pos);
                String rc = null;
                if (item != null) {
                    rc = item.node;
                    pos++;
                }
                return rc;
            }
        }
        ncur.AddDataSource(new slmSource(array));
        cur.Release();
        return ncur;
    }

    /** Walks all targets of the given source and arc, and if one of the
      * targets is, or is a subclass of, cname, then return true.
      * For example, if the gender of a node is Female and Female is a
      * subclass of Object, WalkAssertion(node,"gender","Object") is true.
      * @param source The source node 
      * @param arc The arc to walk from the source 
      * @param cname The name of the class to match (or the exact node)
      * @return True if the given relationship exists  */
    public boolean WalkAssertion(String source, String arc, String cname) {
        Cursor cur = this.GetTargets(source,arc);
        String str = cur.Next();
        boolean rc = false;
        while (str != null) {
            if (cname.equals(str) ||
                this.IsSubClassOf(str,cname)) {
                rc = true;
                break;
            }
            str = cur.Next();
        }
        cur.Release();
        return rc;
    }

    /** Perform a matching assertion operation against the given node.
      * This assertion is a generalization of the following combinations:
      * <ul>
      * <li>Forward: source, arc, target
      * <li>Forward with superclasses: source, arc, super(target)
      * <li>Forward with subclasses: source, arc, sub(target)
      * <li>Inverse: target, arc, source
      * <li>Inverse with superclasses: super(target), arc, source
      * <li>Inverse with subclasses: target, arc, sub(source)
      * </ul>
      *     
      * @param source The source node 
      * @param arc The arc for the given source and target
      * @param target The target node 
      * @param inverse True to inspect an inverse relation (target, arc, source)
      * @param walkSupers True to walk up the superclasses of target
      * @param walkSubs True to accept subclasses of target (or source when inverse)
      * @return True if the given relationship exists  */
    public boolean MatchAssertion(String source, String arc, String target,
                                     boolean inverse, boolean walkSupers,
                                     boolean walkSubs) {
        String source2 = source;
        String target2 = target;
        if (inverse) {
            source2 = target;
            target2 = source;
        }
        boolean rc = false;
        if (walkSubs) {
            rc = WalkAssertion(source2,arc,target2);
        } else if (HasAssertion(source2,arc,target2)) {
            rc = true;
        } else if (walkSupers) {
            Cursor cur = this.EnumerateSuperClasses(target);
            String str = cur.Next();
            while (str != null) {
                if (MatchAssertion(source,arc,str,inverse,walkSupers,walkSubs)) {
                    cur.Release();
                    return true;
                }
                str = cur.Next();
            }
            cur.Release();
        }
        return rc;
    }

    /** Copy the contents of another knowledge base into this one.
      * Assertions not destroyed in the current KB, and all assertions of the
      * other KB are copied in.
      * @param orig The other KB to copy
      */
    public void Copy(KB orig) {
        Cursor ncur = orig.GetAllNodes();
        String node = ncur.Next();
        while (node != null) {
            Cursor acur = orig.GetArcs(node);
            String arc = acur.Next();
            while (arc != null) {
                Cursor tcur = orig.GetTargets(node,arc);
                String item = tcur.Next();
                while (item != null) {
                    Assert(node,arc,item);
                    item = tcur.Next();
                }
                tcur.Release();
                arc = acur.Next();
            }
            acur.Release();
            node = ncur.Next();
        }
        ncur.Release();
    }

    /** Create a new, unique oid for the knowledge base.  This should be
     * unique across all oids created in this knowledge base.  It should
     * also start with a prefix that makes it easy for the client to
     * determine that oid is a "new" oid.
     * @return A new oid (unique with high probability) */
    public String NewOid() {
        long hrt = System.currentTimeMillis();
        int seq = seqnum++;
        int rand = rgen.nextInt(100000);
        return "Anon_" + hrt + "_" + seq + "_" + rand;
    }

    /** Given an oid, returns true if oid was created with the 
      * fresh object ID as defined by NewOid().
      * @param str The oid to check
      * @return True if the oid was created by NewOid */
    public boolean IsNewOid(String str) {
        return str.startsWith("Anon_");
    }

    /** Determines if the oid matches a restriction 
      * @param oid The object ID to check
      * @param item The restriction to check
      * @return True if the oid matches the restriction */
    public boolean OidMatchesRestriction(String oid, Restriction item) {
        String arc = item.GetArc();
        String targetType = item.GetTargetType();
        Object target = item.GetTarget();
        boolean inverse = item.IsFlagSet("inverse");
        boolean walkSupers = item.IsFlagSet("includeSuperClasses");
        boolean walkSubs = item.IsFlagSet("includeSubClasses");
        if (targetType.equals("string")) {
            String tgt = (String)target;
            if (this.HasNode(tgt)) {
                return MatchAssertion(oid,arc,tgt,inverse,walkSupers,walkSubs);
            } else {
                return this.HasAssertion(oid,arc,tgt);
            }
        } else if (targetType.equals("description")) {
            Cursor cur = this.Identify((Description)target);
            String str = cur.Next();
            while (str != null) {
                if (MatchAssertion(oid,arc,str,inverse,walkSupers,walkSubs)) {
                    break;
                }
                str = cur.Next();            
            }
            cur.Release();
            return (str != null);
        }
        return false;
    }

    /** Determine if the oid is in the subset defined by the restrictions
      * in the given description.
      * @param oid The node name to check
      * @param d Restrictions defining the subset
      * @return True if the oid is part of the subset */
    public boolean OidInSubset(String oid, Description d) {
        Vector v = d.GetRestrictionSet();
        Enumeration e = v.elements();
        while (e.hasMoreElements()) {
            Restriction r = (Restriction)e.nextElement();
            if (!OidMatchesRestriction(oid,r)) {
                return false;
            }
        }
        return true;
    }

    /** Get a cursor containing all nodes that match the given restriction.
      * @param item The restriction to match
      * @return A cursor containing all nodes that match the restriction */
    public Cursor GetRestrictionMatches(Restriction item) {
        String iarc = item.GetArc();
        String iTargetType = item.GetTargetType();
        Object iTarget = item.GetTarget();
        Cursor cur = null;
        if (iarc.equals("title")) {
            if (!iTargetType.equals("string")) {
                cur = new Cursor(this);
            } else {
                cur = this.GetSources((String)iTarget,"title");
            }
        } else if (iarc.equals("term")) {
            if (!iTargetType.equals("string")) {
                cur = new Cursor(this);
            } else {
                cur = GetSortedLexiconMatches((String)iTarget);
            }
        } else if (iarc.equals("oid")) {
            cur = new Cursor(this);
            if (iTargetType.equals("string")) {
                String target = (String)iTarget;
                if (this.HasNode(target)) {
                    cur.AddResult(target);
                }
            } else {
                Error.Report("Invalid target type with oid");
            }
        } else {
            boolean inverse = item.IsFlagSet("inverse");
            boolean walkSupers = item.IsFlagSet("includeSuperClasses");
            boolean walkSubs = item.IsFlagSet("includeSubClasses");
            if (iTargetType.equals("string")) {
                String target = (String)iTarget;
                cur = this.GetReferences(target,iarc,inverse,walkSupers,walkSubs);
            } else if (iTargetType.equals("description")) {
                cur = new Cursor(this);
                Cursor tcur = Identify((Description)iTarget);
                class grmSource implements CursorSource {
                    Cursor tgtcursor;
                    String arc;
                    Cursor srccursor;
                    boolean inverse, walksupers, walksubs;
                    public grmSource(Cursor tgtcursor, String arc, boolean inverse, boolean walksupers, boolean walksubs) {
                        this.tgtcursor = tgtcursor;
                        this.arc = arc;
                        this.srccursor = null;
                        this.inverse = inverse;
                        this.walksupers = walksupers;
                        this.walksubs = walksubs;
                    }
                    public String NextItem(Cursor cur) {
                        KB kb = cur.GetKnowledgeBase();
                        String rc = null;
                        while (srccursor == null ||
                               (rc = srccursor.Next()) == null) {
                            if (srccursor != null) {
                                srccursor.Release();
                                srccursor = null;
                            }
                            String tgt = tgtcursor.Next();
                            if (tgt == null) {
                                tgtcursor.Release();
                                return null;
                            }
                            srccursor = kb.GetReferences(tgt,arc,inverse,walksupers,walksubs);
                        }
                        return rc;
                    }
                }
                cur.AddDataSource(new grmSource(tcur,iarc,inverse,walkSupers,walkSubs));
            }
        }
        return cur;
    }

    /** Identify a description in the knowledge base.
      * @param d Restrictions that match the description
      * @return The cursor with all matches */
    public Cursor Identify(Description d) {
        Vector rc = d.GetRestrictionSet();
        int best = 0;
        for (best = 0; best < rc.size(); best++) {
            Restriction item = (Restriction)rc.elementAt(best);
            String arc = item.GetArc();
            if (arc.equals("oid") ||
                arc.equals("term") ||
                arc.equals("title")) {
                break;
            }
        }
        if (best >= rc.size()) {
            best = 0;
        }
        Restriction item = (Restriction)rc.elementAt(best);
        Cursor cur = GetRestrictionMatches(item);
        class idFilter implements CursorFilter {
            int skipIndex;
            Vector rc;
            public idFilter(int skipIndex, Vector rc) {
                this.skipIndex = skipIndex;
                this.rc = rc;
            }
            public String FilterItem(Cursor thiscur, String oid) {
                KB kb = thiscur.GetKnowledgeBase();
                for (int i = 0; i < rc.size(); i++) {
                    if (i == skipIndex) {
                        continue;
                    }
                    Restriction restrict = (Restriction)rc.elementAt(i);
                    if (!kb.OidMatchesRestriction(oid,restrict)) {
                        return null;
                    }
                }
                return oid;
            }
        }
        cur.AddOutputFilter(new idFilter(best,rc));
        return cur;
    }

    private class seenFilter implements CursorFilter {
        Hashtable seen;
        public seenFilter() {
            seen = new Hashtable();
        }
        public String FilterItem(Cursor thiscur, String item) {
            if (seen.get(item) != null) {
                return null;
            }
            seen.put(item,"1");
            return item;
        }
    }

    /** Run the query in the given request.
      * @param req The request holding the description and the wanted properties
      * @return A list of cursors that sequentially hold the result set for this query.
      * If no properties are given, Identify is wanted, or the description matches
      * more than one node, there is just one cursor with the matches.  Otherwise
      * the first cursor holds the matched node, followed by one cursor per property. */
    public Vector GetData(Request req) {
        Description d = req.GetDescription();
        Description properties = req.GetProperties();
        Vector rc_array = new Vector();
        Cursor cur = Identify(d);
        if (properties != null && !req.WantProperty("Identify")) {
            String oid1 = cur.Next();
            String oid2 = null;
            if (oid1 != null) {
                oid2 = cur.Next();
            }
            cur.Release();
            if (oid1 == null ||
                oid2 == null) {
                Cursor qcur = new Cursor(this);
                rc_array.addElement(qcur);
                if (oid1 == null) {
                    return rc_array;
                }
                qcur.AddResult(oid1);
                Vector arcs = properties.GetRestrictionSet();
                Enumeration e = arcs.elements();
                while (e.hasMoreElements()) {
                    Restriction i = (Restriction)e.nextElement();
                    String arc = i.GetArc();
                    Cursor scur = null;
                    if (i.IsFlagSet("includeSuperClasses")) {
                        scur = EnumerateSuperClasses(oid1);
                    } else if (i.IsFlagSet("includeSubClasses")) {
                        scur = EnumerateSubClasses(oid1);
                    }
                    if (i.IsFlagSet("inverse")) {
                        Cursor tmpcur = null;
                        if (arc.equals("arcs")) {
                            tmpcur = this.GetArcsIn(oid1);
                            tmpcur.AddCursor(this.GetSources(oid1,arc));
                            tmpcur.AddOutputFilter(new seenFilter());
                        } else {
                            tmpcur = this.GetSources(oid1,arc);
                        }
                        if (scur != null) {
                            String nxt = scur.Next();
                            while (nxt != null) {
                                Cursor ncur = this.GetSources(nxt,arc);
                                tmpcur.AddCursor(ncur);
                                nxt = scur.Next();
                            }
                            scur.Release();
                        }
                        rc_array.addElement(tmpcur);
                    } else {
                        Cursor tmpcur = null;
                        if (arc.equals("arcs")) {
                            tmpcur = this.GetArcs(oid1);
                            tmpcur.AddCursor(this.GetTargets(oid1,arc));
                            tmpcur.AddOutputFilter(new seenFilter());
                        } else {
                            tmpcur = this.GetTargets(oid1,arc);
                        }
                        if (scur != null) {
                            String nxt = scur.Next();
                            while (nxt != null) {
                                Cursor ncur = this.GetTargets(nxt,arc);
                                tmpcur.AddCursor(ncur);
                                nxt = scur.Next();
                            }
                            scur.Release();
                        }
                        rc_array.addElement(tmpcur);
                    }
                }
            } else {
                rc_array.addElement(Identify(d));
            }
        } else {
            rc_array.addElement(cur);
        }
        return rc_array;
    }

    /** Determine if restriction1 is almost contained in restriction2
      * (if every possible assertion that matches restriction 1 would 
      * also match restriction 2).  For example, R("a","b", Array(),false)
      * would be contained in R("a",":Resource", Array(),false) because
      * anything that would match R("a","b") would also match R("a",":Resource").
      * @param restriction1 The first restriction
      * @param restriction2 The second restriction
      * @return True if restriction1 is almost contained in restriction2. */
    public boolean RestrictionsMatch(Restriction restriction1, Restriction restriction2) {
        String arc1 = restriction1.GetArc();
        String targetType1 = restriction1.GetTargetType();
        Object target1 = restriction1.GetTarget();
        String arc2 = restriction2.GetArc();
        String targetType2 = restriction2.GetTargetType();
        Object target2 = restriction2.GetTarget();
        if (!arc1.equals(arc2)) {
            return false;
        }
        boolean inv1 = restriction1.IsFlagSet("inverse");
        boolean inv2 = restriction2.IsFlagSet("inverse");
        if (inv1 != inv2) {
            return false;
        }
        if (targetType1.equals("string") &&
            targetType2.equals("string")) {
            String node1 = (String)target1;
            String node2 = (String)target2;
            if (node1.equals(node2)) {
                return true;
            }
            if (HasNode(node1) &&
                HasNode(node2)) {
                if (IsSubClassOf(node1,node2)) {
                    return true;
                }
            }
            return false;
        } else if (targetType1.equals("description") &&
                   targetType2.equals("description")) {
            Description d1 = (Description)target1;
            Description d2 = (Description)target2;
            return IsSubset(d1,d2);
        } else if (targetType1.equals("description") &&
                   targetType2.equals("string")) {
            Description subset = (Description)target1;
            String candidate = (String)target2;
            return OidInSubset(candidate,subset);
        } else if (targetType1.equals("string") &&
                   targetType2.equals("description")) {
            String candidate = (String)target1;
            Description subset = (Description)target2;
            return OidInSubset(candidate,subset);
        }
        return false;
    }

    /** Determines if subset is a subset of universe, meaning that if
     * an item has all of the relationships specified in subset, 
     * it will also have all of the relationships specified in universe.
     * @param subset The description of the subset
     * @param universe The description of the universe that contains subset */
    public boolean IsSubset(Description subset, Description universe) {
        Vector subres = subset.GetRestrictionSet();
        Vector univres = universe.GetRestrictionSet();
        Enumeration e = univres.elements();
        while (e.hasMoreElements()) {
            Restriction ri = (Restriction)e.nextElement();
            boolean haverst = false;
            Enumeration ee = subres.elements();
            while (ee.hasMoreElements()) {
                Restriction rj = (Restriction)ee.nextElement();
                if (RestrictionsMatch(rj,ri)) {
                    haverst = true;
                    break;
                }
            }
            if (!haverst) {
                return false;
            }
        }
        return true;
    }

    /** Remove those nodes in the given set that have
      * a relationship from another item in the set.
      * @param arc The arc for the relationships to be removed
      * @param set The set of nodes to consider
      * @return The updated set, with repeats removed */
    public Vector SubsumeNodes(String arc, Vector set) {
        Vector rc = set;
        for (int i = 0; i < rc.size(); i++) {
            String member1 = (String)rc.elementAt(i);
            for (int j = 0; j < rc.size(); j++) {
                if (j == i) {
                    continue;
                }
                String member2 = (String)rc.elementAt(j);
                if (!member1.equals(member2)) {
                    if (HasAssertion(member1,arc,member2)) {
                        rc.removeElementAt(i);
                        i--;
                        break;
                    }
                }
            }
        }
        return rc;
    }

    /** Save this knowledge base to the given stream.
      * @param stream The stream to save to
      * @return 0 if successful, -1 otherwise */
    public int Save(OutputStream stream) {
        if (!(this instanceof Serializable)) {
            Error.Report("This KB does not support serialization");
            return -1;
        }
        try {
            ObjectOutputStream oos = new ObjectOutputStream(stream);
            oos.writeObject(this);
            oos.flush();
            stream.close();
        } catch (IOException ex) {
            Error.Report("Failed to save KB",ex);
            return -1;
        }
        return 0;
    }

    /** Load a knowledge base from the given file.
     * @param filename The filename to load the KB from.
     * @return The knowledgebase object or null if failed */
    static public KB Load(String filename) {
        try (FileInputStream fis = new FileInputStream(filename)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            KB rc = (KB)ois.readObject();
            return rc;
        } catch (IOException ex) {
            Error.Report("Failed to load KB at " + filename,ex);
        } catch(ClassNotFoundException ex) {
            Error.Report("Failed to load KB at " + filename + " due to unresolved classes",ex);                
        }
        return null;
    }
}
