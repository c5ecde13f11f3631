/*
 * Implements the PIM ContactList interface with no behaviour. Every query returns null, 0 or
 * false, and every mutator does nothing, so no contacts or categories ever exist.
 */
package com.selnorex.vm.core;

import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIMItem;

public class ContactListImpl implements ContactList {

	public void addCategory(String name) {

	}

	public void close() {

	}

	/**
	 * Returns null instead of a new contact, so callers must check the result before setting
	 * fields on it.
	 */
	public Contact createContact() {
		return null;
	}

	public void deleteCategory(String category, boolean deletecontacts) {

	}

	public String getArrayElementLabel(int field, int index) {
		return null;
	}

	public String getAttributeLabel(int attribute) {
		return null;
	}

	/**
	 * Returns null rather than an empty array, so callers must check for null before reading its
	 * length.
	 */
	public String[] getCategories() {
		return null;
	}

	public int getFieldDataType(int field) {
		return 0;
	}

	public String getFieldLabel(int field) {
		return null;
	}

	public String getName() {
		return null;
	}

	public int[] getSupportedArrayElements(int field) {
		return null;
	}

	public int[] getSupportedAttributes(int field) {
		return null;
	}

	public int[] getSupportedFields() {
		return null;
	}

	public Contact importContact(Contact item) {
		return null;
	}

	public boolean isCategory(String category) {
		return false;
	}

	public boolean isSupportedArrayElement(int field, int index) {
		return false;
	}

	public boolean isSupportedAttribute(int field, int attribute) {
		return false;
	}

	/**
	 * Reports every field as unsupported, so callers that check support before writing a field
	 * skip all of them.
	 */
	public boolean isSupportedField(int field) {
		return false;
	}

	/**
	 * All items overloads return null rather than an empty enumeration, so callers must check for
	 * null before iterating.
	 */
	public Enumeration items() {
		return null;
	}

	public Enumeration items(String matchingcontact) {
		return null;
	}

	public Enumeration items(PIMItem matchingcontact) {
		return null;
	}

	public Enumeration itemsByCategory(String category) {
		return null;
	}

	/**
	 * Returns 0, which under JSR 75 means categories are not supported.
	 */
	public int maxCategories() {
		return 0;
	}

	/**
	 * Returns 0 for every field, consistent with isSupportedField reporting none.
	 */
	public int maxValues(int field) {
		return 0;
	}

	public void removeContact(Contact contact) {

	}

	public void renameCategory(String currentCategory, String newCategory) {

	}

	public int stringArraySize(int field) {
		return 0;
	}

}
