/*
 * Serialises Realm metadata (Author, Book, Publisher) to JSON strings. Each public method wraps a
 * StringWriter in a JsonWriter, writes through a private writeObject_internal overload or inline
 * code, then flushes, closes and returns the text. A null input or an IOException yields null. A
 * Book's author ids, authors and publisher are first built as separate JSON strings and then
 * written as string values, so they appear quoted and escaped inside the book object rather than
 * as nested arrays or objects.
 */
package com.talmetix.biblosReader.books.content;

import android.util.JsonWriter;

import com.talmetix.biblosReader.books.content.realm.metadata.Author;
import com.talmetix.biblosReader.books.content.realm.metadata.Book;
import com.talmetix.biblosReader.books.content.realm.metadata.Publisher;

import io.realm.RealmList;

import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONArray;

public class JsonWriterHelper
{
	/**
	 * Writes only the ids, in list order; an empty list gives "[]".
	 */
	public static String writeArrayIDs(RealmList<Author> authors) {

		if(authors == null) {
			return null;
		}
		JSONArray array = new JSONArray();

		for(Author a : authors) {

			array.put(a.realmGet$_id());
		}

		return array.toString();
	}

	/**
	 * An empty list gives "[]"; each author becomes a full object through writeObject_internal.
	 */
	public static String writeArray(RealmList<Author> authors) {

		if(authors == null) {
			return null;
		}

		StringWriter sWriter = new StringWriter();
		JsonWriter writer = new JsonWriter(sWriter);

		try {
			writer.beginArray();

			for(Author a : authors) {

				writeObject_internal(writer, a);
			}

			writer.endArray();

			// close throws an IOException if the array is incomplete, for example after
			// writeObject_internal swallowed an error mid-object; the catch below then returns
			// null.
			writer.flush();
			writer.close();
			sWriter.close();
			return sWriter.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Errors are printed and swallowed here, so the caller only learns of them when the document
	 * turns out to be incomplete.
	 */
	private static void writeObject_internal(JsonWriter writer, Author author) {

		try {
			writer.beginObject();

			writer.name("_id").value(author.realmGet$_id());
			writer.name("author").value(author.realmGet$author());
			writer.name("author_key").value(author.realmGet$author_key());

			writer.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the book's fields in a fixed order; the nested parts are pre-serialised strings from
	 * the public helpers.
	 */
	private static void writeObject_internal(JsonWriter writer, Book book) {

		try {
			writer.beginObject();

			writer.name("_id").value(book.realmGet$_id());
			writer.name("exist").value(book.realmGet$exist());
			writer.name("date_modified").value(book.realmGet$date_modified());
			writer.name("date_added").value(book.realmGet$date_added());

			// A book with no publisher writes a JSON null id rather than failing.
			writer.name("publisher_id").value(book.realmGet$publisher() == null ? null : book.realmGet$publisher().realmGet$_id());
			// value(String) writes the array text as a quoted string, e.g. two authors give a
			// string holding a two-element array.
			writer.name("author_ids").value(writeArrayIDs(book.realmGet$authors()));

			writer.name("isbn").value(book.realmGet$isbn());
			writer.name("language").value(book.realmGet$language());
			writer.name("format").value(book.realmGet$format());
			writer.name("description").value(book.realmGet$description());
			writer.name("identifier").value(book.realmGet$identifier());
			writer.name("category").value(book.realmGet$category());

			writer.name("tags").value(book.realmGet$tags());
			writer.name("bookmark_page").value(book.realmGet$bookmark_page());
			writer.name("bookmark_location").value(book.realmGet$bookmark_location());
			writer.name("number_of_pages").value(book.realmGet$number_of_pages());

			writer.name("type").value(book.realmGet$type());
			writer.name("title").value(book.realmGet$title());
			writer.name("authors").value(writeArray(book.realmGet$authors()));
			writer.name("publisher").value(writeObject(book.realmGet$publisher()));

			writer.name("hash").value(book.realmGet$hash());

			writer.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serialises one Author as a standalone object; a null author gives null without creating a
	 * writer.
	 */
	public static String writeObject(Author author) {

		if(author == null) {
			return null;
		}
		StringWriter sWriter = new StringWriter();
		JsonWriter writer = new JsonWriter(sWriter);

		try {
			writeObject_internal(writer, author);

			writer.flush();
			writer.close();
			sWriter.close();
			return sWriter.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String writeObject(Book book) {

		if(book == null) {
			return null;
		}
		StringWriter sWriter = new StringWriter();
		JsonWriter writer = new JsonWriter(sWriter);

		try {
			writeObject_internal(writer, book);

			writer.flush();
			writer.close();
			sWriter.close();
			return sWriter.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Unlike Author and Book, the publisher fields are written inline because there is no internal
	 * overload for Publisher.
	 */
	public static String writeObject(Publisher publisher) {

		if(publisher == null) {
			return null;
		}
		StringWriter sWriter = new StringWriter();
		JsonWriter writer = new JsonWriter(sWriter);

		try {
			writer.beginObject();

			writer.name("_id").value(publisher.realmGet$_id());
			writer.name("publisher").value(publisher.realmGet$publisher());
			writer.name("publisher_key").value(publisher.realmGet$publisher_key());

			writer.endObject();
			writer.flush();
			writer.close();
			sWriter.close();
			return sWriter.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
