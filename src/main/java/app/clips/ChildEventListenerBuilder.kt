/*
 * Adapts Firebase's ChildEventListener to optional lambdas. Each builder method stores one handler
 * and returns the same instance, so the calls can be chained before the object is attached as a
 * listener. Each override then forwards its event to the stored handler.
 */
package app.clips

import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError

class ChildEventListenerBuilder : ChildEventListener {
    /**
     * All handlers start as null, and an event whose handler was never set is dropped without any
     * effect.
     */
    private var addedCallback:((DataSnapshot, String?)->Unit)? = null
    private var changedCallback:((DataSnapshot, String?)->Unit)? = null
    private var removedCallback:((DataSnapshot)->Unit)? =  null
    private var movedCallback:((DataSnapshot, String?)->Unit)? = null
    private var cancelledCallback:((DatabaseError)->Unit)? =  null


    /**
     * Calling a setter again replaces the earlier handler, so only one handler is kept for each
     * event type.
     */
    fun added(callback:(DataSnapshot, String?)->Unit):ChildEventListenerBuilder{
        addedCallback = callback
        return this
    }

    fun changed(callback:(DataSnapshot, String?)->Unit):ChildEventListenerBuilder{
        changedCallback = callback
        return this
    }

    fun removed(callback:(DataSnapshot)->Unit):ChildEventListenerBuilder{
        removedCallback = callback
        return this
    }

    fun moved(callback:(DataSnapshot, String?)->Unit):ChildEventListenerBuilder{
        movedCallback = callback
        return this
    }

    fun cancelled(callback:(DatabaseError)->Unit):ChildEventListenerBuilder{
        cancelledCallback = callback
        return this
    }

    override fun onCancelled(error: DatabaseError) {
        cancelledCallback?.invoke(error)
    }

    /**
     * previousChildName is passed through unchanged and is null when Firebase reports no previous
     * child.
     */
    override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
        addedCallback?.invoke(snapshot, previousChildName)
    }

    override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
        changedCallback?.invoke(snapshot, previousChildName)
    }

    override fun onChildRemoved(snapshot: DataSnapshot) {
        removedCallback?.invoke(snapshot)
    }

    override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
        movedCallback?.invoke(snapshot, previousChildName)
    }
}
