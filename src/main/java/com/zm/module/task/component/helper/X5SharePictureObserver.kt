/*
 * Builds and shares an invite poster whenever a ShareQrcodeEntity arrives. A GlobalScope coroutine
 * downloads the background and logo images and inflates layout_container at screen size. It fills
 * in the invite code and draws a QR code of the invite link with the logo set in its centre. It
 * then renders the layout into a screen-sized bitmap, which goes to ShareUntil.sharePicture only
 * if the webview is still attached. Errors during rendering are logged and no picture is shared.
 * Errors during download or decoding are caught by the outer handler.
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
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.bravavik.android.pn.a_2
import com.zm.common.router.KueRouter
import com.zm.common.utils.ScreenUtils
import com.zm.module.share.ShareUntil
import com.zm.module.task.R
import com.zm.module.task.component.view.ZmX5WebView
import com.zm.module.task.data.ShareQrcodeEntity
import configs.Constants
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class X5SharePictureObserver(val webview: ZmX5WebView) : Observer<ShareQrcodeEntity> {


    override fun onChanged(info: ShareQrcodeEntity) {
        // launch with no dispatcher uses Dispatchers.Default, so the downloads, inflation and
        // drawing all run off the main thread.
        GlobalScope.launch {
            try {
                // readBytes loads the whole image into memory. An open or read failure skips
                // everything and goes to the outer catch.
                val shareBgBm = ShareUntil.openStream(info.bg_img).readBytes()
                val bgBitmap = BitmapFactory.decodeByteArray(shareBgBm, 0, shareBgBm.size)

                val logoImgBm = ShareUntil.openStream(info.logo_img).readBytes()
                // decodeByteArray returns null for bytes it cannot decode. A null logo then throws
                // at rotateBitmap.width, which the inner Exception handler catches, so nothing is
                // shared.
                val logoBitmap = BitmapFactory.decodeByteArray(logoImgBm, 0, logoImgBm.size)


                val context = KueRouter.context
                var mBitmap: Bitmap? = null
                val domain = info?.domain
                try {

                    val mContainer =
                        LayoutInflater.from(context).inflate(
                            R.layout.layout_container,
                            null
                        ) as FrameLayout
                    // The container is never attached to a window, so measure and layout at exact
                    // screen size are what give its children real bounds before draw; without them
                    // they would draw at zero size.
                    mContainer.measure(
                        View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenHeight(), View.MeasureSpec.EXACTLY)
                    )
                    mContainer.layout(
                        0,
                        0, ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight()
                    )
                    mContainer.background =
                        BitmapDrawable(
                            context!!.getResources(),
                            bgBitmap
                        )

                    //邀请码赋值
                    val t: TextView = mContainer.findViewById(R.id.invitation_code)
                    t.text = context.resources.getString(
                        R.string.mine_invite_code,
                        Constants.INVITE_CODE
                    )

                    // The link is the domain followed by the stepByDay path, with the invite code
                    // and the fixed channel code b00022 as query parameters.
                    val inviteLink =
                        "$domain/stepByDay?invitationCode=${Constants.INVITE_CODE}&channelCode=b00022"
                    //生成二维码
                    val START_WIDTH = ScreenUtils.dpToPxInt(200f)
                    val START_HEIGHT = ScreenUtils.dpToPxInt(200f)
                    val qrCodeBitmap = try {
                        // With 600 px, logo_SIZE is 75. The strict comparisons below cover x from
                        // halfW-74 to halfW+74, which is 149 px. The logo is scaled to 2*75 = 150
                        // px, so the offsets x-halfW+75 run from 1 to 149 and stay inside it.
                        val logo_SIZE = START_WIDTH / 8
                        val rotateBitmap = logoBitmap

                        val hints = hashMapOf<EncodeHintType, Any>()
                        //指定字符编码为“utf-8”
                        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
                        //指定二维码的纠错等级为高级
                        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
                        //设置图片的外边距
                        hints[EncodeHintType.MARGIN] = 0

                        //生成二维码
                        val bitMatrix: BitMatrix = QRCodeWriter().encode(
                            inviteLink,
                            BarcodeFormat.QR_CODE,
                            START_WIDTH,
                            START_HEIGHT,
                            hints
                        )
                        // halfW and halfH come from the matrix size, while the pixel array and
                        // loops use START_WIDTH and START_HEIGHT.
                        val QR_WIDTH = bitMatrix.width
                        val QR_HEIGHT = bitMatrix.height
                        // Row-major ARGB buffer: the pixel at (x, y) sits at index y*START_WIDTH +
                        // x.
                        val pix = IntArray(START_WIDTH * START_HEIGHT)
                        //开始利用二维码数据创建Bitmap图片，分别设为黑（0xFF000000）白（0xFFFFFFFF）两色
                        val halfW = (QR_WIDTH / 2f).toInt()
                        val halfH = (QR_HEIGHT / 2f).toInt()
                        //logo边长为二维码宽度的1/4
                        val matrix = Matrix()
                        val sx = 2f * logo_SIZE / rotateBitmap.width
                        val sy = 2f * logo_SIZE / rotateBitmap.height
                        matrix.setScale(sx, sy)
                        val bitmap = Bitmap.createBitmap(
                            rotateBitmap, 0, 0,
                            rotateBitmap.width, rotateBitmap.height, matrix, false
                        )
                        for (y in 0 until START_HEIGHT) {
                            for (x in 0 until START_WIDTH) {
                                //画中间logo
                                if (x > halfW - logo_SIZE && x < halfW + logo_SIZE
                                    && y > halfH - logo_SIZE && y < halfH + logo_SIZE
                                ) {
                                    pix[y * START_WIDTH + x] = bitmap.getPixel(
                                        x - halfW + logo_SIZE,
                                        y - halfH + logo_SIZE
                                    )
                                } else {
                                    //设置二维码的像素点颜色
                                    if (bitMatrix.get(x, y)) {
                                        // -0x1000000 and -0x1 are the signed Int forms of opaque
                                        // black and opaque white.
                                        pix[y * START_WIDTH + x] = -0x1000000
                                    } else {
                                        pix[y * START_WIDTH + x] = -0x1
                                    }
                                }

                            }
                        }
                        // The stride equals START_WIDTH, matching the row-major indexing used to
                        // fill pix.
                        val qrcode =
                            Bitmap.createBitmap(pix, 0, START_WIDTH, START_WIDTH, START_HEIGHT, Bitmap.Config.ARGB_8888)
                        qrcode



                    } catch (e: WriterException) {
                        e.printStackTrace()
                        // On encoding failure the QR image is null: the ImageView is left empty
                        // and the poster is still drawn and shared.
                        null
                    }
                    val qrcodeView: ImageView =
                        mContainer.findViewById(R.id.img_QRCode)
                    qrcodeView.setImageBitmap(qrCodeBitmap)
                    // The poster bitmap is screen-sized to match the measured container, and
                    // mContainer.draw fills it through the canvas.
                    mBitmap = Bitmap.createBitmap(
                        ScreenUtils.getScreenWidth(),
                        ScreenUtils.getScreenHeight(),
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(mBitmap)
                    //设置抗锯齿
                    canvas.drawFilter =
                        PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                    mContainer.draw(canvas)
                } catch (e: Exception) {
                    a_2.q("WXInvitation").e(e)
                }
                // mBitmap stays null if anything in the inner try failed, so only a fully rendered
                // poster is shared, and only while the webview is attached.
                if (webview.isAttachedToWindow) {
                    if (mBitmap != null) {
                        ShareUntil.sharePicture(mBitmap)
                    }
                }
            } catch (e: Throwable) {
                // Catches Throwable, so errors as well as exceptions from the downloads and
                // decoding end here with their message.
                a_2.b("Create SharePicture fail:${e.message}")
            }
        }
    }
}
