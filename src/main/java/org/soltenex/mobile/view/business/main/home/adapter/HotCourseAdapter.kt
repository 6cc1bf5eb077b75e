/*
 * Declares HotCourseAdapter as an empty class with no members.
 */
package org.soltenex.mobile.view.business.main.home.adapter

class HotCourseAdapter
