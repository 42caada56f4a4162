package co.quarevio.hometv.activity;

import co.quarevio.hometv.vod.VODCategory;
import co.quarevio.hometv.vod.VODData;
import co.quarevio.hometv.vod.iVODHolder;

/*
* Activity that displays My City VOD content.
* See VODActivity for generic handling of VOD structure.
* */
public class MyCityActivity extends VODActivity
{

	@Override
	protected VODCategory getTopCategory()
	{
		return VODData.getTopCategory("moj_grad");
	}

	@Override
	public String getVodUrl(iVODHolder holder)
	{
		// Categories use their own URL here; all other holders go through the VODActivity rules.
		if (holder instanceof VODCategory)
		{
			return holder.getUrl();
		}
		return super.getVodUrl(holder);
	}

	@Override
	protected boolean enableBackgroundAudio()
	{
		return false;
	}
}
