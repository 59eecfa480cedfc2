/*
 * Stand-in for the camera maker's video kit (outside code that no registry serves): the callbacks
 * that the kit calls on a screen that shows its video.
 */
package x1.Studio.Core;

import java.nio.ByteBuffer;

public interface IVideoDataCallCack {
	void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime);

	void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int mFrameWidth, int mFrameHeight, int mEncode, int mTime, int mFream);

	void OnCallbackFunForLanDate(String devid, String devType, int hkid, int channal, int stats, String audioType);

	void OnCallbackFunForRegionMonServer(int iFlag);

	void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf);

	void OnCallbackFunForGetItem(byte[] byteArray, int result);
}
