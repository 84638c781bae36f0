/*
 * Binds each follow-up module card in a RecyclerView list: VisitAdapter inflates item_visit_view,
 * and VisitHolder fills that view from a ModuleDetail. bindData reads the module's menu config,
 * image list and field collection, and sets the title, icon and required marker. It then uses
 * activeName to choose between an image preview and a short list of filled fields, and rebuilds
 * the status tags last. toggleEditContent keeps the two views mutually exclusive, fillFieldItems
 * renders the field rows, and all view lookups go through findCachedView's per-holder map.
 */
package com.lordator.red.trail.ui.visit.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.AppLog
import app.common.UrlUtils
import app.forms.FormViewHelper
import app.model4.ModuleDetail
import app.model4.VisitTable
import com.lordator.anesthesia.R.id as AnesthesiaViewIds
import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder
import com.lordator.red.trail.ui.main.weight.ModuleStatusNameView
import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout

/**
 * 随访
 */
class VisitAdapter  : BaseRecAdapter<ModuleDetail>() {

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<ModuleDetail> {
        return  VisitHolder(inflateView(R.layout.item_visit_view, viewGroup))
    }

     class VisitHolder(containerView: View) : BaseRecHolder<ModuleDetail>(containerView) {

        /**
         * The config block runs only when configMenuXC is non-null, while the status tags are
         * rebuilt on every bind. Per mode: edit prefers fields, photo prefers the first image, and
         * all, allocr and ocr prefer the first image and fall back to fields. Any other value
         * shows the image view.
         */
        override fun bindData(data: ModuleDetail, position: Int) {
            val moduleStatusBean = data.moduleStatusListBean  //模块状态列表
            val configMenu = data.configMenuXC
            val imagesBean = data.imagesBeans
            // A non-null but empty list still counts as content in the edit branch, which then
            // shows an empty row area.
            val fieldList = data.moduleCollectionBean?.fieldCollection
            AppLog.logWithTag("bugTag", "configMenuXC:"+configMenu)
            if(configMenu != null){//配置信息

                AppLog.logWithTag("bugTag", "menuName:"+configMenu.menuName)
                // Title and icon are only set for a non-empty name, so setMenuIcon never receives
                // an empty name from here.
                configMenu.menuName?.let { menuName ->
                    if(menuName.isNotEmpty()){
                        val tvVisitName = findCachedView(R.id.tv_visit_name) as TextView
                        tvVisitName.text = menuName
                        //图标
                        val ivShowImage = findCachedView(R.id.iv_show_image) as ImageView
                        // The icon is set before the mode branches run, so in image modes Glide
                        // later replaces it with the placeholder and then the thumbnail.
                        setMenuIcon(menuName, ivShowImage, configMenu.activeName)
                    }
                }

                // Only the exact value 1 shows the required marker; any other value hides it.
                if(configMenu.isRequired == 1){
                    val ivBt = findCachedView(R.id.iv_bt) as ImageView
                    ivBt.visibility = View.VISIBLE
                }else{
                    val ivBt = findCachedView(R.id.iv_bt) as ImageView
                    ivBt.visibility = View.GONE
                }

                AppLog.logWithTag("bugTag", "activeName:"+configMenu.activeName)
                val llEditContent = findCachedView(R.id.ll_edit_content) as LinearLayout
                val ivShowImage = findCachedView(R.id.iv_show_image) as ImageView
                if(configMenu.activeName == "edit"){
                    if(fieldList != null){//是否有内容
                        toggleEditContent(llEditContent, ivShowImage, false)
                        fillFieldItems(llEditContent, fieldList)
                    }else{
                        toggleEditContent(llEditContent, ivShowImage, true)
                    }
                }else if(configMenu.activeName == "photo"){
                    if(imagesBean != null){//是否有图片
                        imagesBean.imgs.let {
                            if(!it.isNullOrEmpty()){
                                toggleEditContent(llEditContent, ivShowImage, true)
                                // Only the first image is previewed, through its thumbnail URL.
                                val imgUrl = UrlUtils.toThumbnailUrl(it[0].imgUrl)
                                Glide.with(context)
                                    .load(imgUrl)
                                    .placeholder(R.drawable.show_image_default)
                                    .into(ivShowImage)
                            }else{
                                // With an images bean but no images, the content area is emptied
                                // and shown instead of the icon, so rows from an earlier bind of
                                // this recycled holder do not remain.
                                llEditContent.removeAllViews()
                                toggleEditContent(llEditContent, ivShowImage, false)
                            }
                        }
                    }else{
                        toggleEditContent(llEditContent, ivShowImage, true)
                    }

                }else if(configMenu.activeName == "all"
                    || configMenu.activeName == "allocr"
                    || configMenu.activeName == "ocr"){

                    // imgs is read through a safe call, so a null imagesBean behaves like an empty
                    // list here, unlike in the photo branch.
                    imagesBean?.imgs.let {
                        if(it.isNullOrEmpty()){
                            AppLog.logWithTag("bugTag", "fieldCollection:"+fieldList)
                            // In these modes an image always wins, and fields are used only when
                            // there is none.
                            if(fieldList != null){//是否有内容
                                llEditContent.removeAllViews()
                                toggleEditContent(llEditContent, ivShowImage, false)
                                fillFieldItems(llEditContent, fieldList)
                            }else{
                                toggleEditContent(llEditContent, ivShowImage, true)
                            }
                        }else{
                            toggleEditContent(llEditContent, ivShowImage, true)
                            val imgUrl = UrlUtils.toThumbnailUrl(it[0].imgUrl)
                            Glide.with(context)
                                .load(imgUrl)
                                .placeholder(R.drawable.show_image_default)
                                .into(ivShowImage)
                        }
                    }
                }else{
                    // An unknown or null activeName shows the image view.
                    toggleEditContent(llEditContent, ivShowImage, true)
                }
            }
            //状态
            val fblStatus = findCachedView(R.id.fbl_status) as FlexboxLayout
            // Holders are recycled, so tags from the previously bound module must be removed, or
            // they would accumulate.
            fblStatus.removeAllViews()
            moduleStatusBean?.let { status ->
                status.statusList?.forEach {
                    val statusNameView = ModuleStatusNameView(context)
                    statusNameView.setStatus(it.statusDes, it.statusColor)
                    statusNameView.setMargin(0,0,2,2)
                    val fblStatus = findCachedView(R.id.fbl_status) as FlexboxLayout
                    fblStatus.addView(statusNameView)
                }
            }
            AppLog.logWithTag("bugTag", "iv_show_image:"+((findCachedView(R.id.iv_show_image) as ImageView).visibility == View.VISIBLE))
            AppLog.logWithTag("bugTag", "-------------------------------------------------")

        }
        /**
         * 设置菜单图标
         */
        private fun setMenuIcon(menuName: String, ivShowImage: ImageView, activeName: String?){
            // Known menu names map to drawables by exact match. Any other name falls back on
            // activeName: "edit" gets o_fsrq, and anything else gets o_normal, including null,
            // since Kotlin's String?.equals returns false for a null receiver.
            if (menuName.isEmpty()){
                if (activeName.equals("edit")){
                    ivShowImage.setImageResource(R.drawable.o_fsrq)
                } else {
                    ivShowImage.setImageResource(R.drawable.o_normal)
                }
            }
            else if (menuName == "踝肱指数") ivShowImage.setImageResource(R.drawable.o_hgzs)
                else if (menuName == "冠脉CT") ivShowImage.setImageResource(R.drawable.o_gmct)
            else if (menuName == "尿常规") ivShowImage.setImageResource(R.drawable.o_ncg)
            else if (menuName == "血生化") ivShowImage.setImageResource(R.drawable.o_xsh)
            else if (menuName == "既往和伴随疾病史") ivShowImage.setImageResource(R.drawable.o_jwhbl)
            else if (menuName == "心血管疾病相关信息") ivShowImage.setImageResource(R.drawable.o_xxgjb)
            else if (menuName == "糖尿病相关信息") ivShowImage.setImageResource(R.drawable.o_tnbxgxx)
            else if (menuName == "研究者签名") ivShowImage.setImageResource(R.drawable.o_yjzqm)
            else if (menuName == "颅脑CT") ivShowImage.setImageResource(R.drawable.o_nnct)
            else if (menuName == "超声心动图") ivShowImage.setImageResource(R.drawable.o_normal)
            else if (menuName == "血常规") ivShowImage.setImageResource(R.drawable.o_xcg)
            else if (menuName == "合并用药表") ivShowImage.setImageResource(R.drawable.o_hbyyb)
            else if (menuName == "人口学资料") ivShowImage.setImageResource(R.drawable.o_rkxzl)
            else if (menuName == "访视日期") ivShowImage.setImageResource(R.drawable.o_fsrq)
            else if (menuName == "受访者信息") ivShowImage.setImageResource(R.drawable.o_sfzxx)
            else if (menuName == "体格检查") ivShowImage.setImageResource(R.drawable.o_tgjc)
            else if (activeName.equals("edit")){
                ivShowImage.setImageResource(R.drawable.o_fsrq)
            } else {
                ivShowImage.setImageResource(R.drawable.o_normal)
            }
        }
        /**
         * 切换显示
         */
        private fun toggleEditContent(llEditContent: LinearLayout, ivShowImage: ImageView, show: Boolean){
            // show refers to the image view. true shows the icon or thumbnail and hides the field
            // rows, false does the reverse, and exactly one of the two is visible afterwards.
            if(show){
                ivShowImage.visibility = View.VISIBLE
                llEditContent.visibility = View.GONE
            }else{
                ivShowImage.visibility = View.GONE
                llEditContent.visibility = View.VISIBLE
            }
        }
        /**
         * 填充字段，最多显示4个
         */
        private fun fillFieldItems(llEditContent: LinearLayout, fieldList: List<VisitTable.TableField>){
            llEditContent.removeAllViews()

            val size = fieldList.size
            val maxShow = 4
            // Only the first four fields are read. For example, 6 fields give indices 0 to 3, and
            // 2 fields give 0 and 1.
            for(i in 0 until minOf(size, maxShow)){
                val field = fieldList[i]
                val columnName = field.columnName
                val contentLayout = findCachedView(R.id.ll_edit_content) as LinearLayout
                val ivShowImage = findCachedView(R.id.iv_show_image) as ImageView
                // This runs once per field, so the last examined field decides the result: if its
                // columnName is null or empty, the image view is shown and the rows just added are
                // hidden.
                toggleEditContent(contentLayout, ivShowImage, columnName.isNullOrEmpty())

                // When isRequiredInputId reports true for the input type, inputKey is displayed;
                // otherwise inputValue is.
                val isSelect = FormViewHelper.isRequiredInputId(field.fieldInputType)
                val content = if(isSelect) field.inputKey else field.inputValue

                // Fields with no content add no row, so fewer than four rows can appear.
                if(!content.isNullOrEmpty()){
                    // Inflated with a null parent, so the row root's layout_ attributes are not
                    // applied; the title and value ids come from the anesthesia module's R class.
                    val itemView = LayoutInflater.from(context).inflate(R.layout.add_follow9_item, null)
                    val tvTitle = itemView.findViewById<TextView>(AnesthesiaViewIds.tv_title)
                    val tvValue = itemView.findViewById<TextView>(AnesthesiaViewIds.tv_value)
                    tvTitle.text = columnName
                    tvValue.text = content
                    llEditContent.addView(itemView)
                }
            }
        }
        /**
         * A found view is stored by id. A null result from findViewById is also stored, but it
         * counts as a miss and is searched again on the next call. Returns null when the holder
         * has no containerView.
         */
        override fun findCachedView(id: Int): View? {
            if (viewCache == null) viewCache = HashMap()
            var cache = viewCache!![id]
            if (cache == null) {
                val container = containerView ?: return null
                cache = container.findViewById(id)
                viewCache!![id] = cache
            }
            return cache
        }
        /**
         * After clearing, the next findCachedView call fills the map again from containerView.
         */
        override fun clearViewCache() {
            viewCache?.clear()
        }
        /**
         * Created lazily by findCachedView.
         */
        private var viewCache: HashMap<Int, View?>? = null
    }
}
