/*
 * Binds TitleRes items, each pairing a string resource id with an image resource id, into rows of
 * a popup list. A value of -1 in either id means that part is left unset on bind.
 */
package com.lordator.red.trail.ui.visit.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.common.AppLog
import app.model4.TitleRes
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

class VisitPopAdapter: BaseRecAdapter<TitleRes>() {
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<TitleRes> {
        return VisitPopHolder(inflateView(R.layout.pop_visit_commit, viewGroup))
    }


   class VisitPopHolder(containerView: View):BaseRecHolder<TitleRes>(containerView) {
      override fun bindData(
          data: TitleRes,
          position: Int
      ) {
          // -1 means no title. Otherwise the resolved string is logged and shown in tv_pop_item.
          if(data.titleId!= -1){
              AppLog.logWithTag("√","titleId:"+context.getString(data.titleId))
              (findCachedView(R.id.tv_pop_item) as TextView).setText(context.getString(data.titleId))
          }

          // -1 means no icon. Otherwise the drawable resource is set directly on iv_visit_pop.
          if(data.resId!= -1){
              (findCachedView(R.id.iv_visit_pop) as ImageView).setImageResource(data.resId)
          }

      }

       private var viewCache: HashMap<Int, View?>? = null
       override fun clearViewCache() {
           viewCache?.clear()
       }

       /**
        * Each view is looked up once per id and kept in a map, created on first use, until
        * clearViewCache empties it.
        */
       override fun findCachedView(id: Int): View? {
           if (viewCache == null) {
               viewCache = HashMap()
           }
           var view = viewCache!![id]
           if (view == null) {
               val root = containerView ?: return null
               view = root.findViewById<View>(id)
               viewCache!![id] = view
           }
           return view
       }

   }
}
