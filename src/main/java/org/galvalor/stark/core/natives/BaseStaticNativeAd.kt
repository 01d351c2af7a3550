/*
 * Base for native ads that wrap a network-specific ad object of type T, copying request settings
 * from the loader's parameters at construction. Subclasses fill content through
 * NativeContentBuilder, whose build() marks the ad and derives an MD5 offer id from its text and
 * image fields. prepare() clears click listeners, moves a tagged child view and then hands off to
 * the subclass hooks. notifyAdImpressed and notifyAdClicked send tracking once each through
 * TrackingSender and EventDispatcher. destroy() flags the ad, clears views, destroys the loader
 * and removes the ad's entry from NativeAdCache2.
 */
package org.galvalor.stark.core.natives

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import org.galvalor.stark.common.Singleton
import org.galvalor.stark.common.Utils
import org.galvalor.stark.core.bodensee.EventDispatcher
import org.galvalor.stark.core.bodensee.NativeAdCache2
import org.galvalor.stark.core.bodensee.events.ClickEvent
import org.galvalor.stark.core.bodensee.events.ImpressionEvent
import org.galvalor.stark.core.tracking.TrackingSender
import org.galvalor.stark.openapi.NativeImage
import org.galvalor.stark.openapi.StarkAdType

abstract class BaseStaticNativeAd<T> : BaseNativeAd, ClickInterface {
    private val logTag = "Stark.BaseStaticNativeAd"

    val bundle = Bundle()
    private var debugLog = false

    var isDestroyed = false
        private set
    var isRecordedClicked = false
        private set
    /**
     * Guards openRecordClick apart from isRecordedClicked, so recordClick can run once through
     * notifyAdClicked and once through openRecordClick.
     */
    private var clickRecordOpened = false
    var isRecordedImpression = false
        private set
    var placementId: String? = null

    // set by NativeContentBuilder.build()
    var isCheckBuild = false
    var iconImage: NativeImage? = null
    var mainImage: NativeImage? = null
    var mNativeStaticViewHolder: NativeStaticViewHolder? = null

    var context: Context
    var abstractNativeAdLoader: AbstractNativeAdLoader<T>
    var netWorkNativeAd: T
    var realPlacementId: String? = null //为唯一标记具体是那一家渠道的广告，真实的placementId
        set(value) {
            // The setter mirrors the value into the loader's mLoadAdBase, the object the
            // constructor also stored as mBaseAdParameter.
            field = value
            abstractNativeAdLoader.mLoadAdBase.realPlacementId = value
        }
    var realClassName: String? = null //为唯一标记具体是那一家渠道的广告，真实的className
        set(value) {
            field = value
            abstractNativeAdLoader.mLoadAdBase.realClassName = value
        }

    var shouldPrepareBanner = false
    var shouldPrepareIcon = false

    var nativeClickHandler: NativeClickHandler? = null

    constructor(context: Context,
                abstractNativeAdLoader: AbstractNativeAdLoader<T>,
                nativeAd: T) : super() {
        this.context = context
        this.abstractNativeAdLoader = abstractNativeAdLoader
        this.netWorkNativeAd = nativeAd
        mBaseAdParameter = abstractNativeAdLoader.mLoadAdBase
        // This is a nullable cast, so a null parameter leaves every default in place. A non-null
        // parameter of another type throws ClassCastException.
        val requestParameter = mBaseAdParameter as NativeRequestParameter?
        if (requestParameter != null) {
            mExpireTime = requestParameter.mEexpireTime
            mTimestamp = requestParameter.mTimestamp
            weight = requestParameter.mWeight
            shouldPrepareBanner = requestParameter.shouldPrepareBanner
            shouldPrepareIcon = requestParameter.shouldPrepareIcon
            sampleClassName = requestParameter.sampleClassName
            sourceTag = requestParameter.sourceTag
            SessionId = requestParameter.mSessionId
        }
        nativeClickHandler = NativeClickHandler(this.context)
    }

    abstract fun setContentNative(content: T)

    override fun isExpired(): Boolean {
        val now = System.currentTimeMillis()
        // The ad counts as expired when now is earlier than the load timestamp or more than
        // mExpireTime ms have passed. With mTimestamp 1000 and mExpireTime 500, now 1600 is
        // expired and 1400 is not.
        if (now < mTimestamp || now - mTimestamp > mExpireTime) {
            return true
        }
        return false
    }

    override fun isValidAd(): Boolean {
        return !isExpired() && !isDestroyed //!destroyed 就是未销毁
    }

    protected abstract fun onDestroy();

    open fun onClear(view: View?) {

    }


    private fun recordImpression2() {
        if (debugLog) Log.d("AnalyzeLog ", "recordImp")
        trackImpression() //第一时间发送三方的

        // trackKey identifies this ad. Click events use the same key, and cancelTracking uses it
        // to remove the ad from NativeAdCache2.
        val adMarkinsets = (mBaseAdParameter as NativeRequestParameter).trackKey
        EventDispatcher.enqueue(context, ImpressionEvent(adMarkinsets).fillFromAd(this).setStyle(if (this.isBanner) StarkAdType.TYPE_BANNER_300X250 else StarkAdType.TYPE_NATIVE))

    }


    protected abstract fun onPrepare(nativeStaticViewHolder: NativeStaticViewHolder, view: List<View>?);

    /**
     * This is a no-op by default. prepare calls it right after onPrepare so subclasses can attach
     * extra impression tracking.
     */
    open fun onSupplementImpressionTracker(staticNativeViewHolder: NativeStaticViewHolder, list: List<View>?) {}

    // moves the "9002" child out of the "8002" view into its place in the main view
    private fun restructureViews(mainHolder: NativeStaticViewHolder) {
        try {
            val mainView = mainHolder.getMainView() as? ViewGroup ?: return
            // Each lookup returns quietly when the main view is not a ViewGroup or a tag is
            // absent, and any exception is swallowed.
            val webView = mainView.findViewWithTag<View>("8002") ?: return
            val index = mainView.indexOfChild(webView)
            mainView.removeView(webView)
            // Once retagged, the container no longer matches "8002" on a later lookup. If it has
            // no "9002" child, it stays removed and nothing is inserted.
            webView.tag = -1
            val modalView = webView.findViewWithTag<View>("9002") ?: return
            (webView as ViewGroup).removeView(modalView)
            // Inserting at the removed container's index keeps the order of the other children.
            mainView.addView(modalView, index)
        } catch (e: Exception) {
        }

    }

    class NativeContentBuilder(var baseStaticNativeAd: BaseStaticNativeAd<*>) {
        private val logTag = "Stark.NativeContentBuilder"

        /**
         * Set by setBanner, setNative or setDelay, and build() throws when none of them was
         * called.
         */
        private var adTypeAssigned = false

        fun setAD_ID(ad_id: String): NativeContentBuilder {
            baseStaticNativeAd.mAdId = ad_id
            return this
        }

        fun setBanner(isBanner: Boolean): NativeContentBuilder {
            baseStaticNativeAd.isBanner = isBanner
            adTypeAssigned = true
            return this
        }

        /**
         * Marks the type as assigned without changing the banner or native flags.
         */
        fun setDelay(): NativeContentBuilder {
            adTypeAssigned = true
            return this
        }

        /**
         * The check flag and offerResourceId are set before the type check, so both are already in
         * place when the exception is thrown.
         */
        fun build() {
            baseStaticNativeAd.isCheckBuild = true
            computeOfferResourceId()
            if (!adTypeAssigned) {
                throw Exception("\nAd type assignment is incomplete")
            } else if (baseStaticNativeAd.isNative) {
            }
        }

        fun setCallToAction(cta: String?): NativeContentBuilder {
            baseStaticNativeAd.callToAction = cta
            return this
        }

        fun setNative(isNativeFlag: Boolean): NativeContentBuilder {
            baseStaticNativeAd.isNative = isNativeFlag
            adTypeAssigned = true
            return this
        }


        fun setIconImageUrl(iconImageUrl: String?): NativeContentBuilder {
            baseStaticNativeAd.iconImageUrl = iconImageUrl
            baseStaticNativeAd.iconImage = NativeImage(iconImageUrl)
            return this
        }

        fun setMainImageUrl(mainImageUrl: String?): NativeContentBuilder {
            baseStaticNativeAd.mainImageUrl = mainImageUrl
            baseStaticNativeAd.mainImage = NativeImage(mainImageUrl)
            return this
        }

        fun setStarRating(starRating: Double?): NativeContentBuilder {
            baseStaticNativeAd.starRating = starRating
            return this
        }

        fun setTitle(title: String?): NativeContentBuilder {
            baseStaticNativeAd.title = title
            return this
        }

        fun setText(text: String?): NativeContentBuilder {
            baseStaticNativeAd.text = text
            return this
        }

        fun setInstallOffer(installOffer: Boolean): NativeContentBuilder {
            baseStaticNativeAd.isInstallOffer = installOffer
            return this
        }

        private fun computeOfferResourceId() {
            val sb = StringBuffer()
            // Fields are joined in the order title, text, icon url, main url, call to action, with
            // null treated as empty. Title "A" plus text "B" hashes "AB", the same as title "AB"
            // with null text.
            sb.append(baseStaticNativeAd.title ?: "").append(baseStaticNativeAd.text
                    ?: "").append(baseStaticNativeAd.iconImageUrl ?: "").append(baseStaticNativeAd.mainImageUrl ?: "").append(baseStaticNativeAd.callToAction
                    ?: "")
            baseStaticNativeAd.offerResourceId = Utils.getMd5(sb.toString())
        }

        companion object {
            fun Builder(baseStaticNativeAd: BaseStaticNativeAd<*>): NativeContentBuilder {
                return NativeContentBuilder(baseStaticNativeAd)
            }
        }

    }


    override fun notifyAdImpressed() {
        // Only the first call records and tracks, but every call still reaches the base
        // notification.
        if (!isRecordedImpression) {
            isRecordedImpression = true
            recordImpression2()
        }
        super.notifyAdImpressed()
    }

    override fun notifyAdClicked() {
        // Only the first call tracks the click and enqueues a ClickEvent, but every call still
        // notifies the base class.
        if (!isRecordedClicked) {
            isRecordedClicked = true
            recordClick()
        }
        super.notifyAdClicked()
    }

    /**
     * Marks the click as recorded without sending tracking or events. A later notifyAdClicked then
     * records nothing either.
     */
    fun notifyAdClickedForNoRecord() {
        if (!isRecordedClicked) {
            isRecordedClicked = true
        }
        super.notifyAdClicked()
    }


    private fun recordClick() {
        if (debugLog) Log.d("AnalyzeLog ", "recordClick")
        trackClick()
        val adMarkinsets = (mBaseAdParameter as NativeRequestParameter).trackKey
        EventDispatcher.enqueue(context, ClickEvent(adMarkinsets)
                .fillFromAd(this)
                .setOffer(this)
                .setStyle(if (this.isBanner) StarkAdType.TYPE_BANNER_300X250 else StarkAdType.TYPE_NATIVE))
    }

    private fun cancelTracking() {
        val adMarkinsets = (mBaseAdParameter as NativeRequestParameter).trackKey
        NativeAdCache2.removeAd(adMarkinsets)
    }

    fun openRecordClick() {
        if (!clickRecordOpened) {
            clickRecordOpened = true
            recordClick()
        }
    }

    /**
     * 触发campaign中的impression_tracking接口及三方的impression_tracking接口
     */
    private fun trackImpression() {
        if (debugLog) {
            Log.d("AnalyzeLog ", "trackingImpression")
            Log.d("AnalyzeLog ", "mBaseAdParameter.impressionTacking = " + (mBaseAdParameter as NativeRequestParameter).impressionTacking)
        }
        // Tracking is sent only for a non-null, non-empty list, and the cast requires the list to
        // be a java.util.ArrayList at runtime.
        if ((mBaseAdParameter as NativeRequestParameter).impressionTacking != null) {
            val impressionTacking = (mBaseAdParameter as NativeRequestParameter).impressionTacking
            if ((impressionTacking as java.util.ArrayList<String>).isNotEmpty()) {
                TrackingSender.instance.track(impressionTacking, context, null, TrackingSender.instance.impressionType())
            }
        }
    }

    /**
     * 触发campaign中的onclick_tracking接口及三方的onclick_tracking接口
     */
    private fun trackClick() {
        if (debugLog) Log.d("AnalyzeLog ", "trackingClick")
        // The same rule applies as for impressions: the list must be a non-null, non-empty
        // java.util.ArrayList.
        if ((mBaseAdParameter as NativeRequestParameter).clickTracking != null) {
            val mockingbirdTrackings = (mBaseAdParameter as NativeRequestParameter).clickTracking
            if ((mockingbirdTrackings as java.util.ArrayList<String>).isNotEmpty()) {
                TrackingSender.instance.track(mockingbirdTrackings, context, null, TrackingSender.instance.clickType())
            }
        }
    }

    /**
     * Listeners are cleared before onPrepare, so any listeners the subclass attaches there are set
     * afterwards.
     */
    override fun prepare(nativeStaticViewHolder: NativeStaticViewHolder, view: List<View>?) {
        // The holder is kept until clear() resets it to null.
        this.mNativeStaticViewHolder = nativeStaticViewHolder
        if (nativeClickHandler != null) {
            nativeClickHandler!!.clearOnClickListener(nativeStaticViewHolder.getMainView())
        }
        restructureViews(nativeStaticViewHolder)
        onPrepare(nativeStaticViewHolder, view)
        onSupplementImpressionTracker(nativeStaticViewHolder, view)
    }


    override fun destroy() {
        // Setting the flag first makes isValidAd return false for the rest of the teardown.
        isDestroyed = true
        // Passes a null view to both the click handler and onClear.
        clear(null)

        onDestroy()
        abstractNativeAdLoader!!.destroy()

        // Runs last and removes the cache entry stored under trackKey.
        cancelTracking()

    }

    override fun clear(view: View?) {
        if (nativeClickHandler != null) {
            nativeClickHandler!!.clearOnClickListener(view)
        }
        mNativeStaticViewHolder = null
        onClear(view)
    }

    val singletonType: Singleton.SingletonType
        get() = Singleton.SingletonType.NONE


    override fun handleClick(view: View?) {

    }

    override fun toString(): String {
        // Combines the loader's parameter text, the base description and this ad's state flags and
        // getters.
        var result = abstractNativeAdLoader!!.mLoadAdBase.toString() + super.toString()
        result += """
  method ------""" + "\n isRecordedImpression = " + isRecordedImpression + "\n isRecordedClicked = " + isRecordedClicked + "\n isDestroyed = " + isDestroyed + "\n isExpired = " + isExpired() + "\n PlacementId = " + placementId + "\n getWeight = " + getWeight() + "\n getUnitId = " + unitId + "\n getAdPositionId = " + adPositionId + "\n getOfferClass = " + offerClass
        return result
    }

    /**
     * Each of these three getters returns "UNKNOWN" when the parameter or its field is null.
     */
    val adPositionId: String
        get() {
            return (mBaseAdParameter as NativeRequestParameter?)?.mAdPositionId ?: "UNKNOWN"
        }


    val offerClass: String
        get() {
            return (mBaseAdParameter as NativeRequestParameter?)?.mClassName ?: "UNKNOWN"
        }

    val unitId: String
        get() {
            return (mBaseAdParameter as NativeRequestParameter?)?.mUnitId ?: "UNKNOWN"
        }

}
