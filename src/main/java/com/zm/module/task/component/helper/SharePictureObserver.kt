/*
 * Each new ShareQrcodeEntity starts a background coroutine that downloads the background and logo
 * images and inflates a container layout sized exactly to the screen. It fills in the invite code
 * and encodes an invitation URL into a QR bitmap whose centre is overwritten by the scaled logo.
 * The laid-out view is drawn onto a screen-sized bitmap, which is shared only if the web view is
 * still attached. Failures are logged, and nothing is reported back to the web view.
 */
package com.zm.module.task.component.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.bravavik.android.pn.a_2 as Logger
import com.zm.common.router.KueRouter
import com.zm.common.utils.ScreenUtils
import com.zm.module.share.ShareUntil
import com.zm.module.task.R
import com.zm.module.task.data.ShareQrcodeEntity

import configs.Constants

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Observes share-QR data and renders an off-screen invitation poster (background, invite code, QR
 * code with centred logo) sized to the screen, then hands it to ShareUntil.sharePicture.
 */
class SharePictureObserver(val webview: WVJBWebView): Observer<ShareQrcodeEntity> {

    /**
     * Each change launches its own coroutine, so quick successive updates can render and share
     * more than one poster.
     */
    override fun onChanged(it: ShareQrcodeEntity?) {
        // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the stream reads
        // and bitmap work stay off the main thread.
        GlobalScope.launch {
            //Coroutine
            try {
                // A null entity throws here on it!!. The outer catch of Throwable logs that, and
                // it also catches download failures and a null from a failed decode.
                val bgBytes = ShareUntil.openStream(it!!.bg_img).readBytes()
                val bitmap: Bitmap = BitmapFactory.decodeByteArray(bgBytes, 0, bgBytes.size)
                val logoBytes = ShareUntil.openStream(it.logo_img).readBytes()
                val logo_img: Bitmap = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.size)
                val context = KueRouter.getContext()
                var domain = it.domain
                var sharePicture: Bitmap? = null

                try {
                    // The view is never attached to a window, so it is measured and laid out by
                    // hand at the exact screen size; without this it would have zero size and draw
                    // nothing.
                    var layout: FrameLayout = LayoutInflater.from(context).inflate(R.layout.layout_container, null) as FrameLayout
                    layout.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.EXACTLY))
                    layout.layout(0, 0, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                    layout.background = BitmapDrawable(context!!.resources, bitmap)
                    val textView: TextView = layout.findViewById<TextView>(R.id.invitation_code)
                    textView.text = context.resources.getString(R.string.mine_invite_code, Constants.INVITE_CODE)

                    // The QR payload is the domain plus a fixed path carrying the invite code and
                    // a fixed channel code.
                    var url = "$domain/stepByDay?invitationCode=${Constants.INVITE_CODE}&channelCode=b00022"
                    val QRCODE_SIZE = ScreenUtils.dpToPxInt(200f)// dp 边长
                    val QRCODE_SIZE2 = ScreenUtils.dpToPxInt(200f)// dp 边长
                    var qrCode: Bitmap? = null
                    try {
                        // imgSize is half the logo's edge: with a 600 px QR code it is 75, so the
                        // logo covers the 150 x 150 px centre.
                        val imgSize = QRCODE_SIZE / 8 //logo居中，1/8大小
                        val options = HashMap<EncodeHintType, Any>()
                        //字符编码
                        options[EncodeHintType.CHARACTER_SET] = "utf-8"
                        //容错级别
                        options[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                        //空白边距
                        options[EncodeHintType.MARGIN] = 0
                        //生成二维矩阵
                        val bitMatrix = QRCodeWriter().encode(
                            url,
                            BarcodeFormat.QR_CODE,
                            QRCODE_SIZE,
                            QRCODE_SIZE2,
                            options)
                        val bitMatrixWidth = bitMatrix.width
                        val bitMatrixHeight = bitMatrix.height
                        val halfW = bitMatrixWidth / 2
                        val halfH = bitMatrixHeight / 2
                        val matrix = Matrix()
                        // Scales the logo to exactly 2*imgSize on each side, so the offsets used
                        // in the loop below stay inside it.
                        matrix.setScale(imgSize * 2.toFloat() / logo_img.getWidth(), imgSize * 2.toFloat() / logo_img.getHeight())
                        val resizeBitmap = Bitmap.createBitmap(logo_img, 0, 0, logo_img.getWidth(), logo_img.getHeight(), matrix, false)
                        val pixels = IntArray(QRCODE_SIZE * QRCODE_SIZE2)
                        for (y in 0 until QRCODE_SIZE2) {
                            for (x in 0 until QRCODE_SIZE) {
                                // The bounds are strict, so with halfW 300 and imgSize 75 the logo
                                // fills x 226..374 and is read from logo x 1..149. Error
                                // correction level H, the highest, leaves room for the covered
                                // centre.
                                if (x > halfW - imgSize && x < halfW + imgSize && y > halfH - imgSize && y < halfH + imgSize) {
                                    //logo范围内，取logo中的图片的像素点
                                    pixels[y * QRCODE_SIZE + x] = resizeBitmap.getPixel(x - halfW + imgSize, y - halfH + imgSize)
                                } else {
                                    //logo范围外，取二维码原有的像素点
                                    if (bitMatrix.get(x, y)) {
                                        // A dark module becomes opaque black in ARGB; -0x1 below
                                        // is opaque white.
                                        pixels[y * QRCODE_SIZE + x] = -0x1000000
                                    } else {
                                        pixels[y * QRCODE_SIZE + x] = -0x1
                                    }
                                }
                            }
                        }

                        // The stride equals QRCODE_SIZE, matching the row-major y * QRCODE_SIZE +
                        // x indexing above.
                        qrCode = Bitmap.createBitmap(pixels, 0, QRCODE_SIZE, QRCODE_SIZE, QRCODE_SIZE2, Bitmap.Config.ARGB_8888)

                    } catch (e: WriterException) {
                        // On encode failure qrCode stays null and the poster is still drawn, with
                        // an empty QR image.
                        e.printStackTrace()

                    }
                    val qrCodeImg: ImageView = layout.findViewById(R.id.img_QRCode)
                    qrCodeImg.setImageBitmap(qrCode)
                    val poster = Bitmap.createBitmap(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight(), Bitmap.Config.ARGB_8888)
                    sharePicture = poster
                    val canvas = Canvas(poster)
                    // Anti-alias and bitmap filtering are set on the canvas, so the scaled
                    // background and QR image are drawn smoothed.
                    val painter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    canvas.drawFilter = painter
                    layout.draw(canvas)

                } catch (e: Exception) {
                    // Errors while building the layout or drawing are logged here. sharePicture
                    // then stays null unless it was already assigned, and in that case the share
                    // below is skipped.
                    Logger.q("WXInvitation").e(e)
                }

                // Sharing is skipped when the web view has been detached in the meantime or no
                // poster was produced.
                if (webview.isAttachedToWindow && sharePicture!=null) {
                    ShareUntil.sharePicture(sharePicture!!)
                }
            }catch (e:Throwable){
                Logger.b("Create SharePicture fail:"+e.message)
            }

        }


    }
}
