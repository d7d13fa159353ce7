/*
 * Turns a space-separated selection string, an array of positional arguments and a sort string
 * into a Realm query and runs it. build walks the selection tokens, chains one RealmQuery
 * condition per clause, and consumes one argument per "?" in order. It then strips limit, offset
 * and direction words out of the sort string and sorts by what remains. The builder keeps its
 * query and the parsed limit and offset as state, so the getters only reflect a parsed value after
 * build has run. The static helpers compose selection strings and argument arrays before they
 * reach build.
 */
package com.talmetix.biblosReader.books.content.realm;

import android.text.TextUtils;

import io.realm.Case;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RealmQueryBuilder<T extends RealmModel> {

    /**
     * One space both splits selection and sort strings into tokens and joins them back. Column
     * names cannot contain spaces, and values belong in selectionArgs.
     */
    private static final String SEPARATOR = " ";

    /**
     * Stays at Integer.MAX_VALUE unless the sort string has a "limit N" pair; build stores it but
     * does not cut the results.
     */
    private int limit = Integer.MAX_VALUE;
    /**
     * Set from an "offset N" pair in the sort string; like limit, it is only recorded here for
     * callers to read.
     */
    private int offset = 0;
    /**
     * Each chained condition in build replaces this reference, so conditions from one build call
     * stay on the query for any later call.
     */
    private RealmQuery<T> query;

    public RealmQueryBuilder(RealmQuery<T> query) {
        this.query = query;
    }

    public int getLimit() {
        return limit;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Each non-keyword clause must be followed by an operator token, or reading selectionColumns[j
     * + 1] runs past the array. selectionArgs must hold one value per "?" in order, since i only
     * advances for operators that take a value.
     */
    public RealmResults<T> build(String selection, String[] selectionArgs, String sortOrder) {

        // Index of the next unused selectionArgs entry.
        int i = 0;
        String[] selectionColumns;
        if (!TextUtils.isEmpty(selection)) {
            selectionColumns = TextUtils.split(selection, SEPARATOR);
        } else {
            // An empty or null selection gives no tokens, so no conditions are added before
            // sorting.
            selectionColumns = new String[]{};
        }
        // Conditions are "column operator ?"; null/empty checks take no "?",
        // and "contains" may be followed by "insensitive".
        for (int j = 0; j < selectionColumns.length; j++) {
            String column = selectionColumns[j];
            if (column.equalsIgnoreCase("or")) {
                query = query.or();
            }
            else if (column.equalsIgnoreCase("beginGroup")) {
                query = query.beginGroup();
            }
            else if (column.equalsIgnoreCase("endGroup")) {
                query = query.endGroup();
            }
            else {
                // Example: "title contains ? insensitive or _id equalTo ?" splits into title,
                // contains, ?, insensitive, or, _id, equalTo, ?. The first clause uses args[0]
                // case-insensitively and leaves j at 3, "or" is handled at j = 4, and _id is
                // compared with Long.parseLong(args[1]) at j = 5.
                String operator = selectionColumns[j + 1];

                if (operator.equals("beginsWith")) {
                    query = query.beginsWith(column, selectionArgs[i++]);
                } else if (operator.equals("endsWith")) {
                    query = query.endsWith(column, selectionArgs[i++]);
                } else if (operator.equals("contains")) {
                    String optional = null;
                    // The case flag sits after the "?", at j + 3; the length check keeps a
                    // contains clause at the very end from reading past the array.
                    if (selectionColumns.length > j + 3) {
                        optional = selectionColumns[j + 3];
                    }
                    if (!TextUtils.isEmpty(optional) && optional.equalsIgnoreCase("insensitive")) {
                        query = query.contains(column, selectionArgs[i++], Case.INSENSITIVE);
                        // Skips the extra "insensitive" token, on top of the j += 2 below.
                        j++;
                    } else {
                        query = query.contains(column, selectionArgs[i++]);
                    }
                } else if (operator.equals("equalTo")) {
                    String value = selectionArgs[i++];
                    // Ids and date columns are compared as long, also when reached through a link
                    // such as "book._id". Their argument must parse as a long, or
                    // NumberFormatException is thrown.
                    if (column.equals("_id")
                            || column.equals("date_modified")
                            || column.equals("date_added")
                            || column.endsWith("._id")
                            || column.endsWith(".date_modified")
                            || column.endsWith(".date_added")) {
                        query = query.equalTo(column, Long.parseLong(value));
                    } else if (column.equals("exist")
                            || column.equals("number_of_pages")
                            || column.endsWith(".exist")
                            || column.endsWith(".number_of_pages")) {
                        query = query.equalTo(column, Integer.parseInt(value));
                    } else {
                        // Any other column is compared as a string.
                        query = query.equalTo(column, value);
                    }
                } else if (operator.equals("notEqualTo")) {
                    String value = selectionArgs[i++];
                    if (column.equals("_id")
                            || column.equals("date_modified")
                            || column.equals("date_added")
                            || column.endsWith("._id")
                            || column.endsWith(".date_modified")
                            || column.endsWith(".date_added")) {
                        query = query.notEqualTo(column, Long.parseLong(value));
                    } else if (column.equals("exist")
                            || column.equals("number_of_pages")
                            || column.endsWith(".exist")
                            || column.endsWith(".number_of_pages")) {
                        query = query.notEqualTo(column, Integer.parseInt(value));
                    } else {
                        query = query.notEqualTo(column, value);
                    }
                } else if (operator.equals("isNotNull")) {
                    query = query.isNotNull(column);
                    // No "?" follows these checks, so stepping back one makes j += 2 plus the
                    // loop's j++ pass only the column and the operator.
                    j--;
                } else if (operator.equals("isNotEmpty")) {
                    query = query.isNotEmpty(column);
                    j--;
                } else if (operator.equals("isNull")) {
                    query = query.isNull(column);
                    j--;
                } else if (operator.equals("isEmpty")) {
                    query = query.isEmpty(column);
                    j--;
                } else if (operator.equals("greaterThan")) {
                    String value = selectionArgs[i++];
                    if (column.equals("_id")
                            || column.equals("date_modified")
                            || column.equals("date_added")
                            || column.endsWith("._id")
                            || column.endsWith(".date_modified")
                            || column.endsWith(".date_added")) {
                        query = query.greaterThan(column, Long.parseLong(value));
                    } else if (column.equals("exist")
                            || column.equals("number_of_pages")
                            || column.endsWith(".exist")
                            || column.endsWith(".number_of_pages")) {
                        query = query.greaterThan(column, Integer.parseInt(value));
                    } else {
                        // Columns outside the long and int lists, such as bookmark_page, are
                        // compared as float.
                        query = query.greaterThan(column, Float.parseFloat(value));
                    }
                }
                // Moves j onto the "?" so the loop's j++ lands on the next clause. An unrecognised
                // operator consumes no argument but still skips three tokens.
                j += 2;
            }
        }

        // Ascending unless a DESC word appears; the last direction word in the string wins.
        Sort sort = Sort.ASCENDING;
        if (!TextUtils.isEmpty(sortOrder)) {
            String[] sortArgs = TextUtils.split(sortOrder, SEPARATOR);

            List<String> args = new ArrayList<>(Arrays.asList(sortArgs));

            Iterator<String> it = args.iterator();

            while (it.hasNext()) {
                String arg = it.next();
                if (arg.equalsIgnoreCase("limit")) {
                    it.remove();
                    // The number must directly follow the keyword; both tokens are removed so they
                    // do not end up in the sort field.
                    this.limit = Integer.parseInt(it.next());
                    it.remove();
                } else if (arg.equalsIgnoreCase("offset")) {
                    it.remove();
                    this.offset = Integer.parseInt(it.next());
                    it.remove();
                } else if (arg.equalsIgnoreCase("DESC") || arg.equalsIgnoreCase("DESCENDING")) {
                    it.remove();
                    sort = Sort.DESCENDING;
                } else if (arg.equalsIgnoreCase("ASC") || arg.equalsIgnoreCase("ASCENDING")) {
                    it.remove();
                    sort = Sort.ASCENDING;
                }
            }

            // What remains is passed as one field name. "date_added DESC limit 20" leaves
            // "date_added" with limit 20 and Sort.DESCENDING, while "limit 20" alone leaves an
            // empty string and no sort.
            sortOrder = TextUtils.join(SEPARATOR, args);
        }

        if (!TextUtils.isEmpty(sortOrder)) {
            return query.sort(sortOrder, sort).findAll();
        }

        return query.findAll();
    }

    /**
     * Appends a clause with a single space and no "and"; Realm combines consecutive conditions
     * with AND. Example: "exist equalTo ?" plus "title isNotNull" gives "exist equalTo ? title
     * isNotNull". An empty or null selection returns s alone.
     */
    public static String appendToSelection(String selection, String s) {
        if (!TextUtils.isEmpty(selection)) {
            s = selection + SEPARATOR + s;
        }
        return s;
    }

    /**
     * Applies each pattern/replacement pair in order with String.replaceAll, so entries of strings
     * are regular expressions and later pairs see the output of earlier ones. Returns sort
     * unchanged when it is empty or the two arrays differ in length.
     */
    public static String replaceAll(String sort, String[] strings, String[] replacements) {
        if (TextUtils.isEmpty(sort)) {
            return sort;
        }
        if (strings.length != replacements.length) {
            return sort;
        }
        for (int i = 0; i < strings.length; i++) {
            sort = sort.replaceAll(strings[i], replacements[i]);
        }
        return sort;
    }

    /**
     * Same replacements over every element, written back into the given array, which is also
     * returned; null stays null.
     */
    public static String[] replaceAll(String[] sort, String[] strings, String[] replacements) {
        if (sort == null) {
            return null;
        }
        if (strings.length != replacements.length) {
            return sort;
        }
        for (int i = 0; i < strings.length; i++) {
            for (int j = 0; j < sort.length; j++) {
                sort[j] = sort[j].replaceAll(strings[i], replacements[i]);
            }
        }
        return sort;
    }

    /**
     * Returns a new array with toAppend after selectionArgs, so ["5"] and ["a", "b"] give ["5",
     * "a", "b"]; with null selectionArgs it returns toAppend itself.
     */
    public static String[] appendToSelectionArgs(String[] selectionArgs, String[] toAppend) {
        if (selectionArgs != null) {
            String[] temp = Arrays.copyOf(selectionArgs, selectionArgs.length + toAppend.length);
            for (int i = 0; i < toAppend.length; i++) {
                temp[selectionArgs.length + i] = toAppend[i];
            }
            toAppend = temp;
        }
        return toAppend;
    }
}
