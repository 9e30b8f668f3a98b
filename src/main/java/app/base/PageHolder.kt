/*
 * Wraps one Page in an immutable holder object.
 */
package app.base

import app.component.Page

class PageHolder (val page: Page)
