/*
 * Binds a list of Offer objects to rows inflated from a layout that ResourceLoader loads. Each row
 * gets its icon, name, description and score, and its buttons are chosen by the offer's status.
 * Icons come from a cache file when one decodes; otherwise a default icon is shown and an
 * ImageLoadTask is started. Every row holder ever created is kept in holders, which findHolder
 * searches by the position each holder was last bound to. Button clicks go to download, install or
 * open listeners that receive this adapter, and handler is a ScoreMessageHandler bound to it.
 */
package com.up.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import com.up.offers.util.DrawableUtil;
import com.up.offers.util.ResourceLoader;
import com.up.offers.util.StringUtil;

class OfferListAdapter extends BaseAdapter
{
  Context context = null;
  /**
   * Raw list of Offer objects, cast on every read. getCount treats null as empty, but getItem and
   * getView assume the list is set.
   */
  private ArrayList offers = null;
  private LayoutInflater inflater = null;
  DownloadListener listener = null;
  String currencyUnit = null;
  /**
   * Grows by one holder per inflated row and is never trimmed, so it has one entry for each row
   * the list has created.
   */
  private ArrayList holders = null;
  Handler handler = new ScoreMessageHandler(this);
  private XmlPullParser itemLayout;

  private Drawable[] stateDrawables;
  private Drawable buttonBackground;

  public OfferListAdapter(Context context, ArrayList offers)
  {
    this.context = context;
    this.offers = offers;
    this.inflater = LayoutInflater.from(this.context);
    this.currencyUnit = AdManager.getCurrencyName(this.context);
    this.holders = new ArrayList();

    loadDrawables();
  }

  private void loadDrawables()
  {
    // Passed to DrawableUtil.createSelector for each row background, in the order normal image,
    // then the select image twice.
    stateDrawables = new Drawable[]
        { ResourceLoader.loadDrawable(context, "winad_offer_list_normal.9.png"),
            ResourceLoader.loadDrawable(context, "winad_offer_list_select.9.png"),
            ResourceLoader.loadDrawable(context, "winad_offer_list_select.9.png") };
    // This one background instance is set on both buttons of every row.
    buttonBackground = DrawableUtil.buttonNormal();

  }

  // 加载广告图标
  public static void loadIcon(String iconUrl, ImageView adIconView,
      boolean large, Context context)
  {
    if (StringUtil.isNotEmpty(iconUrl))
    {
      // Builds a cache name from the last path segment, cut at its first dot: "a/b/icon.v2.png"
      // gives "icon" and then "icon.ddle". A URL with no '/' gives lastIndexOf -1, so the whole
      // URL is used. Icons whose names share that stem share one cache file.
      int index = iconUrl.lastIndexOf('/');
      String fileName = iconUrl.substring(index + 1, iconUrl.length());
      index = fileName.indexOf(".");
      if (index != -1)
      {
        fileName = fileName.substring(0, index);
      }
      fileName += ".ddle";
      Bitmap iconBitmap = null;
      File file = new File(CommonUtil.getCacheFile(fileName)
          .getAbsolutePath());
      if (file.exists())
      {
        try
        {
          // BitmapFactory.decodeFile returns null for unreadable data, which falls through to the
          // default-icon branch below; only a thrown exception deletes the file.
          iconBitmap = BitmapFactory.decodeFile(CommonUtil.getCacheFile(fileName)
              .getAbsolutePath());
        }
        catch (Exception e)
        {
          e.printStackTrace();
          file.delete();
        }
      }
      if (iconBitmap == null)
      {
        // The default icon is set first so the view does not keep a recycled row's icon while a
        // download runs or when no network is available.
        if (large)
        {
          adIconView.setImageDrawable(ImageLoadTask.getLargeDefaultIcon(context));
        }
        else
        {
          adIconView.setImageDrawable(ImageLoadTask.getDefaultIcon(context));
        }
        if (!CommonUtil.isNetworkAvailable(context))
        {
          return;
        }
        ImageLoadTask task = new ImageLoadTask();
        // The request takes the view's own context, not the context argument.
        task.execute(new ImageRequest(iconUrl, adIconView, adIconView.getContext(), large));
      }
      else
      {
        adIconView.setImageBitmap(iconBitmap);
        // Cached bitmaps get their size fitted right after being set.
        ImageLoadTask.fitIconSize(adIconView);
      }
    }

    else
    {
      if (large)
      {
        adIconView.setImageDrawable(ImageLoadTask.getLargeDefaultIcon(context));
      }
      else
      {
        adIconView.setImageDrawable(ImageLoadTask.getDefaultIcon(context));
      }
    }
  }

  @Override
  public Offer getItem(int position)
  {
    return (Offer) offers.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  public void setListener(DownloadListener listener)
  {
    this.listener = listener;
  }

  /**
   * Linear scan that returns the first holder last bound to position, or null when none was.
   */
  public ItemHolder findHolder(int position)
  {
    ItemHolder returnHolder = null;
    ItemHolder currentHolder = null;
    int size = holders.size();
    for (int i = 0; i < size; i++)
    {
      currentHolder = (ItemHolder) holders.get(i);
      if (currentHolder.position == position)
      {
        returnHolder = currentHolder;
        break;
      }
    }
    return returnHolder;
  }

  @Override
  public int getCount()
  {
    return offers == null ? 0 : offers.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    Offer offer = (Offer) offers.get(position);
    ItemHolder holder = null;
    if (convertView == null)
    {
      holder = new ItemHolder();

      // The layout is loaded again for each newly inflated row; recycled rows skip this and reuse
      // the holder stored in the view's tag.
      itemLayout = ResourceLoader
          .loadLayout(context, "winad_offers_activity_list_item.xml");
      convertView = inflater.inflate(itemLayout, null);
      holder.icon = (ImageView) convertView.findViewWithTag("offer_adIcon_ImageView");
      holder.name = (TextView) convertView.findViewWithTag("offer_adName_TextView");
      holder.description = (TextView) convertView.findViewWithTag("offer_adDescription_TextView");
      holder.score = (TextView) convertView.findViewWithTag("offer_adScore_TextView");
      holder.freeDownload = (TextView) convertView
          .findViewWithTag("offer_freeDownload_TextView");
      holder.downloadButton = (TextView) convertView.findViewWithTag("offer_adDownloadBtn");
      holder.installButton = (TextView) convertView.findViewWithTag("offer_adInstallBtn");
      holders.add(holder);
      convertView.setTag(holder);
    }
    else
    {
      holder = (ItemHolder) convertView.getTag();
    }

    loadIcon(offer.getIconUrl(), holder.icon, false, context);
    // Stores the bound position so that findHolder can map a position back to this row.
    holder.position = position;
    holder.name.setText(offer.getName());

    // 积分展示
    holder.score.setText(Html.fromHtml("<font color=\"#fa6d09\"><big><big><b>"
        + offer.getScore() + "</b></big></big></font>" + currencyUnit));
    holder.description.setText(offer.getDescription());
    // A score of "50", for example, gives "赚取50" followed by the currency name.
    holder.freeDownload.setText(String.format("赚取%s" + currencyUnit,
        offer.getScore()));
    holder.downloadButton.setBackgroundDrawable(buttonBackground);
    holder.installButton.setBackgroundDrawable(buttonBackground);
    // Both listeners are set on every bind, and the INSTALLED branch then replaces the download
    // button's listener with an open listener.
    holder.downloadButton.setOnClickListener(new DownloadButtonListener(this, offer));
    holder.installButton.setOnClickListener(new InstallButtonListener(this, offer));
    // Each branch sets the visibility of both buttons and of the score, because a recycled row
    // keeps whatever the previous offer left there. The status comparison ignores case, and any
    // status other than these two falls to the free-install state.
    if ("INSTALLED".equalsIgnoreCase(offer.getStatus()))
    {// 已安装
      holder.downloadButton.setText("打开");
      holder.downloadButton.setVisibility(View.VISIBLE);
      holder.installButton.setVisibility(View.GONE);
      holder.score.setVisibility(View.GONE);

      holder.downloadButton.setOnClickListener(new OpenButtonListener(this, offer));

    }
    else if ("DOWNLOADED".equalsIgnoreCase(offer.getStatus()))
    {// 已下载
      holder.downloadButton.setEnabled(true);
      holder.downloadButton.setVisibility(View.GONE);
      holder.installButton.setVisibility(View.VISIBLE);
      holder.installButton.setText("安装");
      holder.score.setVisibility(View.VISIBLE);
    }
    else
    {
      holder.downloadButton.setEnabled(true);
      holder.downloadButton.setText("免费安装");
      holder.downloadButton.setVisibility(View.VISIBLE);
      holder.installButton.setVisibility(View.GONE);
      holder.score.setVisibility(View.VISIBLE);
    }
    // A new selector is built on every bind from the same three drawables.
    convertView.setBackgroundDrawable(DrawableUtil.createSelector(stateDrawables));
    return convertView;
  }
}
