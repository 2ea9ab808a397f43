/*
 * Styles a clickable text span: updateDrawState underlines the text only when the constructor flag
 * is set, and colours it with the primary dark colour read from the context given at construction.
 */
package com.mitato.Digipare.fragment;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.mitato.Digipare.R;
import com.mitato.Digipare.uiutils.AbstractActivity;

class MySpannable extends ClickableSpan
{

	private boolean isUnderline;
	private Context context = null;

	public MySpannable(boolean isUnderline, AbstractActivity context)
	{
		this.isUnderline = isUnderline;
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		ds.setUnderlineText(isUnderline);
		ds.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
	}
	
	@Override
	public void onClick(View widget)
	{
		
	}
}
