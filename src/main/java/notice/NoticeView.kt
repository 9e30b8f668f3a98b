/*
 * View contract for the notice screen; it adds no methods of its own.
 */
package notice

import com.melraro.and.mvp.MvpContract

interface NoticeView : MvpContract.View
