/*
 * Holds one mutable string field, user_message, as a data class.
 */
package org.soltenex.mobile.view.business.login.model

data class UserMessage(var user_message: String)
