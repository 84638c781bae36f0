/*
 * Shows the query screen for one questionnaire field. It reads the field and a question type from
 * the launching intent, then fills the toolbar title and the field's value, shown as text with a
 * unit or as up to three thumbnails. It also builds a tab pager whose pages depend on the type.
 * For type 2, and for any type other than 0, 1 and 4, it loads existing queries from the server,
 * shows the CRA and DM blocks, keeps their ids and derives tabMode, which it passes to each
 * FieldHandleFragment the fragment manager holds. initListener must fill the fields before
 * initView2 runs.
 */
package com.lordator.red.trail.ui.submit.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.lordator.red.trail.R
import com.lordator.red.trail.ui.base.activity.BaseActivity
import com.lordator.red.trail.ui.base.adapter.BasePagerFgAdapter
import com.lordator.red.trail.ui.base.fragment.BaseFragment
import com.lordator.red.trail.ui.main.weight.NoScrollViewPager
import com.lordator.red.trail.ui.submit.fragment.FieldHandleFragment
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout

import io.reactivex.disposables.Disposable

import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.AppLog
import app.common.DensityUtils
import app.common.ToastUtils
import app.common.UrlUtils
import app.field.FieldFragmentFactory
import app.network.ApiClient
import app.network.DataRequester
import app.task.QuestionMode
import questionnaire.QuestionRecord

class FieldHandleActivity : BaseActivity() {
	
	/**
	 * Field being queried, taken from the intent; if it is null, the title and value steps are
	 * skipped and the request sends null ids.
	 */
	private var questionMode: QuestionMode? = null
	/**
	 * Chooses the tabs and whether queries load: 0 and 4 give only history, 1 a modify tab and 2 a
	 * respond tab, each followed by history.
	 */
	private var questionType: Int = 0
	/**
	 * Set only by startWithData; start leaves it null.
	 */
	private var dataJson: String? = null
	private var pagerAdapter: BasePagerFgAdapter? = null
	/**
	 * Id of the last roleType 1 record seen by loadData; null until such a load succeeds.
	 */
	@JvmField var craValue: String? = null
	// 默认1；2 仅有CRA质疑；3 仅有DM质疑；4 两者都有
	var tabMode = 1
		/**
		 * Written only by loadData; stays 1 if the load fails or returns no CRA or DM record.
		 */
		private set
	/**
	 * Id of the last roleType 2 record seen by loadData; null until such a load succeeds.
	 */
	@JvmField var dmValue: String? = null
	/**
	 * Passed unchanged to the handle fragment; 0 when the extra is absent.
	 */
	private var ocrSupplier: Int=0
	
	override fun getLayoutId(): Int {
		return R.layout.activity_field_handle
	}
	
	fun getCraValue(): String? {
		return craValue
	}
	
	private fun initView() {
		initToolbar()
		initViewPager()
	}
	
	private fun initData4() {
		setupTabs()
		bindContent()
	}
	
	private fun setupTabs() {
		val fragments = mutableListOf<BaseFragment>()
		val titles = mutableListOf<String>()
		// Other values, such as 3, add nothing and leave the pager empty.
		when (questionType) {
			0, 4 -> {
				titles.add(getString(R.string.history))
				fragments.add(FieldFragmentFactory.createHistoryFragment(questionMode))
			}
			1 -> {
				titles.add(getString(R.string.modify))
				titles.add(getString(R.string.history))
				fragments.add(
					FieldFragmentFactory.createHandleFragment(
						questionMode,
						questionType,
						dataJson,
						ocrSupplier
					)
				)
				fragments.add(FieldFragmentFactory.createHistoryFragment(questionMode))
			}
			2 -> {
				titles.add(getString(R.string.respond_to_questions))
				titles.add(getString(R.string.history))
				
				fragments.add(
					FieldFragmentFactory.createHandleFragment(
						questionMode,
						questionType,
						dataJson,
						ocrSupplier
					)
				)
				
				fragments.add(FieldFragmentFactory.createHistoryFragment(questionMode))
			}
		}
		// The safe call does nothing without an adapter, so initViewPager must run first.
		pagerAdapter?.setFragmentsAndTitles(fragments, titles)
	}
	
	private fun bindContent() {
		questionMode?.columnName?.takeIf { it.isNotEmpty() }?.let {
			findViewById<TextView>(R.id.tv_title_two)?.text = questionMode?.columnName
		}
		
		val columnValueImg = questionMode?.columnValueImg
		// A non-empty image list wins over the text value, and the two views are toggled so only
		// one shows.
		if (!columnValueImg.isNullOrEmpty()) {
			findViewById<LinearLayout>(R.id.ll_img_value).visibility = View.VISIBLE
			findViewById<TextView>(R.id.tv_value).visibility = View.GONE
			showImages(columnValueImg)
		} else {
			val sb = StringBuffer()
			sb.append(questionMode?.columnValue)
			// The unit is appended after a space only when it is non-empty, e.g. value 72 with
			// unit kg gives "72 " followed by unit_content_str formatted with kg.
			questionMode?.columnUnit?.takeIf { it.isNotEmpty() }?.let {
				sb.append(" ")
				sb.append(String.format(getString(R.string.unit_content_str), it))
			}
			findViewById<TextView>(R.id.tv_value)?.text = sb
			findViewById<TextView>(R.id.tv_value).visibility = View.VISIBLE
			findViewById<LinearLayout>(R.id.ll_img_value).visibility = View.GONE
		}
		
		val historyText: TextView = findViewById(R.id.tv_history_text)
		// Queries are fetched only for type 2 or for types outside 0, 1 and 4, so for the other
		// types tabMode keeps its default.
		if (questionType != 0 && questionType != 1 && questionType != 4)
			loadData()
		// 仅类型4显示
		historyText.visibility = if (questionType == 4) View.VISIBLE else View.GONE
	}
	
	
	private fun showImages(valueImg: String) {
		// Clearing first stops repeated calls from stacking thumbnails.
		findViewById<LinearLayout>(R.id.ll_img_value).removeAllViews()
		if (valueImg.contains(",")) {
			val list = valueImg.split(",")
			// Example: "a.jpg,b.mp4,c.jpg,d.jpg" splits into four, so only indices 0 to 2 are
			// shown; with two or three entries, all are shown.
			if (list.size > 3) {
				for (i in 0 until 3) {
					val view = LayoutInflater.from(this).inflate(
						R.layout.layout_image_view,
						findViewById<LinearLayout>(R.id.ll_img_value),
						false
					)
					val imageView = view.findViewById<ImageView>(com.lordator.anesthesia.R.id.img)
					val rlPlay = view.findViewById<RelativeLayout>(com.lordator.anesthesia.R.id.rl_play)
					
					val string = list[i]
					// The play overlay shows only for a non-empty entry that isVideoFile accepts;
					// empty pieces from doubled commas keep it hidden.
					rlPlay.setVisibility(if ((string.isNotEmpty() && DensityUtils.isVideoFile(string))) View.VISIBLE else View.GONE)
					
					// 使用Glide加载图片
					val requestBuilder = Glide.with(this@FieldHandleActivity)
						.load(UrlUtils.toThumbnailUrl(list[i]))
					// Each thumbnail is sized to a 60dp square converted to pixels.
					requestBuilder
						.override(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f))
						.into(imageView)
					findViewById<LinearLayout>(R.id.ll_img_value).addView(view)
				}
			} else {
				for (i in list) {
					val view = LayoutInflater.from(this).inflate(
						R.layout.layout_image_view, findViewById<LinearLayout>(R.id.ll_img_value),
						false
					)
					val imageView =
						view.findViewById<ImageView>(com.lordator.anesthesia.R.id.img)
					val imageView1 =
						view.findViewById<RelativeLayout>(com.lordator.anesthesia.R.id.rl_play)
					imageView1.setVisibility(if (i.isNotEmpty() && DensityUtils.isVideoFile(i)) View.VISIBLE else View.GONE)
					// 使用Glide加载图片
					val requestBuilder = Glide.with(this@FieldHandleActivity)
						.load(UrlUtils.toThumbnailUrl(i))
					requestBuilder
						.override(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f))
						.into(imageView)
					findViewById<LinearLayout>(R.id.ll_img_value).addView(view)
				}
			}
		} else {
			// Without a comma, the whole string is treated as a single entry.
			val view = LayoutInflater.from(this).inflate(
				R.layout.layout_image_view, findViewById<LinearLayout>(R.id.ll_img_value),
				false
			)
			val imageView =
				view.findViewById<ImageView>(com.lordator.anesthesia.R.id.img)
			val imageView1 =
				view.findViewById<RelativeLayout>(com.lordator.anesthesia.R.id.rl_play)
			imageView1.setVisibility(if (valueImg.isNotEmpty() && DensityUtils.isVideoFile(valueImg)) View.VISIBLE else View.GONE)
			// 使用Glide加载图片
			val requestBuilder = Glide.with(this@FieldHandleActivity)
				.load(UrlUtils.toThumbnailUrl(valueImg))
			requestBuilder
				.override(DensityUtils.dp2px(60f), DensityUtils.dp2px(60f))
				.into(imageView)
			findViewById<LinearLayout>(R.id.ll_img_value).addView(view)
		}
	}
	
	private fun loadData() {
		// onError and onSuccess both dismiss the dialog, so either outcome ends the loading state.
		showLoadingDialog()
		DataRequester.getInstance().loadWithSimpleListener(
			ApiClient.apiService
				.loadQuestions(
					AppConstants.ProjectStore.project?.id,
					questionMode?.dataId,
					questionMode?.patientId,
					questionMode?.visitId,
					questionMode?.moduleId,
					questionMode?.columnId,
					questionMode?.rowId,
					questionMode?.questionId,
                    AppConstants.ProjectStore.loginInfo?.userId
                ),
			object : LoadCallback<List<QuestionRecord>> {
				override fun onError(errorMsg: String?) {
					dismissLoadingDialog()
					ToastUtils.show(errorMsg)
				}
				
				override fun onSubscribe(disposable: Disposable?) {
					addSubscription(disposable)
				}
				
				override fun onSuccess(t: List<QuestionRecord>?) {
					dismissLoadingDialog()
					//roleType	角色类型1:CRA 2:DM
					var hasZc = false
					var hasDm = false
					// Each record fills the CRA or DM block by roleType. When several records
					// share a role, later ones overwrite the texts and the stored id. Empty
					// strings never replace text already shown. Other roleType values are only
					// logged.
					t?.forEach {
						
						if (it.roleType == 1) {
							hasZc = true
							findViewById<LinearLayout>(R.id.ll_cra_q)?.visibility = View.VISIBLE
							
							if (!it.questionTypeStr.isNullOrEmpty())
								findViewById<TextView>(R.id.tv_zylx_value_cra).text =
									it.questionTypeStr
							if (!it.questionDes.isNullOrEmpty())
								findViewById<TextView>(R.id.tv_zyms_value_cra).text =
									it.questionDes
							if (!it.createTime.isNullOrEmpty())
								findViewById<TextView>(R.id.tv_zyrq_value_cra).text = it.createTime
							craValue = it.id
						} else if (it.roleType == 2) {
							hasDm = true
							findViewById<LinearLayout>(R.id.ll_dm_q).visibility = View.VISIBLE
							if (!it.questionTypeStr.isNullOrEmpty())
								findViewById<TextView>(R.id.tv_zylx_value_dm)?.text =
									it.questionTypeStr
							if (!it.questionDes.isNullOrEmpty())
								findViewById<TextView>(R.id.tv_zyms_value_dm)?.text =
									it.questionDes
							if (!it.createTime.isNullOrEmpty())
								findViewById<TextView>(R.id.tv_zyrq_value_dm)?.text = it.createTime
							dmValue = it.id
						}
						AppLog.logWithTag("CreateTime", "CreateTime:" + it.createTime)
					}
					// Example: one roleType 1 record and one roleType 2 record give 4, only
					// roleType 2 gives 3, and an empty list leaves tabMode unchanged.
					if (hasZc && hasDm) {
						tabMode = 4
					} else if (hasZc) {
						tabMode = 2
					} else if (hasDm) {
						tabMode = 3
					}
					
					// Only fragments the fragment manager holds at this moment are notified; a
					// FieldHandleFragment added later does not receive this call.
					supportFragmentManager.fragments.forEach {
						if (it is FieldHandleFragment)
							it.updateDescVisibility(tabMode)
					}
				}
			}
		)
	}
	
	private fun initViewPager() {
		pagerAdapter = BasePagerFgAdapter(supportFragmentManager)
		findViewById<NoScrollViewPager>(R.id.pager).setAdapter(pagerAdapter)
		// Binds the tab strip to the pager so that tabs follow the pages setupTabs supplies.
		findViewById<TabLayout>(R.id.tab_handle).setupWithViewPager(findViewById<NoScrollViewPager>(R.id.pager))
	}
	
	private fun initToolbar() {
		findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.ac_default_back)
		// The built-in title is cleared, and tv_title shows the column name instead when it is
		// non-empty.
		findViewById<Toolbar>(R.id.toolbar).setTitle("")
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		// Back navigation finishes without setting a result, so the caller receives the default
		// cancelled result.
		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
		questionMode?.columnName?.takeIf { it.isNotEmpty() }?.let {
			findViewById<TextView>(R.id.tv_title)?.text = it
		}
	}
	
	/**
	 * Views are built before data because initView creates the adapter that initData4 fills.
	 */
	override fun initView2() {
		initView()
		initData4()
	}
	
	/**
	 * Reads the launch extras into fields: missing ints become 0 and missing strings become null,
	 * and the cast requires the extra to be a QuestionMode.
	 */
	override fun initListener() {
		intent.let {
			it.getSerializableExtra(KEY_QUESTION_MODE)?.let { its ->
				questionMode = its as QuestionMode
			}
			questionType = it.getIntExtra(KEY_QUESTION_TYPE, 0)
			dataJson = it.getStringExtra(KEY_DATA_JSON)
			ocrSupplier = it.getIntExtra(KEY_OCR_SUPPLIER, 0)
		}
	}
	
	companion object {
		
		const val KEY_QUESTION_MODE = "question_mode"
		const val KEY_QUESTION_TYPE = "question_type"
		const val KEY_DATA_JSON = "data_json"
		const val KEY_OCR_SUPPLIER = "ocr_supplier"
		/**
		 * Returns silently for a null activity; resultCode is passed as the request code, and no
		 * data json is sent.
		 */
		fun start(activity: Activity?, questionMode: QuestionMode, type: Int, ocrSupplier: Int, resultCode: Int) {
			if (activity == null) return
			val intent = Intent(activity, FieldHandleActivity::class.java)
				.putExtra(KEY_QUESTION_MODE, questionMode)
				.putExtra(KEY_QUESTION_TYPE, type)
				.putExtra(KEY_OCR_SUPPLIER, ocrSupplier)
			activity.startActivityForResult(intent, resultCode)
		}
		
		/**
		 * Behaves like start but also passes dataJson, which reaches the handle fragment for types
		 * 1 and 2.
		 */
		fun startWithData(
			activity: Activity?,
			questionMode: QuestionMode,
			type: Int,
			dataJson: String?,
			ocrSupplier: Int,
			resultCode: Int
		) {
			if (activity == null) return
			val intent = Intent(activity, FieldHandleActivity::class.java)
				.putExtra(KEY_QUESTION_MODE, questionMode)
				.putExtra(KEY_QUESTION_TYPE, type)
				.putExtra(KEY_DATA_JSON, dataJson)
				.putExtra(KEY_OCR_SUPPLIER, ocrSupplier)
			activity.startActivityForResult(intent, resultCode)
		}


	}

	fun getDmValue(): String? {
		return dmValue
	}
}
