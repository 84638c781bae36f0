/*
 * Wraps a single nullable time string given through the constructor.
 */
package app.model2

import app.state.IntHolder

class TimeHolder(var time: String?) : IntHolder()
