/*
 * A RelativeLayout that keeps a current index among itemCount items and, on a horizontal swipe,
 * slides itself one screen width over half a second, then moves the index and notifies the
 * listener. onInterceptTouchEvent takes the gesture from children once the finger travels more
 * than 50 px, or while an animation runs. onTouchEvent then starts at most one slide per gesture,
 * using touchActive as the gate. The index changes only in onAnimationEnd, while setCurItem jumps
 * directly and clears any running animation.
 */
package com.velmeria.sunnyrun.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class SlideViewGroup extends RelativeLayout implements Animation.AnimationListener
{
   //定义滑动动画
	private TranslateAnimation slideLeftAnimation, slideRightAnimation;
	
	//保存的按下时手指所在的坐标
	private float touchStartX = 0;
	//是否拖动
	private boolean isDragging = false;
	//是否允许触摸
	private boolean touchActive = true;
	//是否在动画当中的标志
	private boolean isAnimating = false;
	//向前滑动的标志（向左滑动为翻向下一项）
	private boolean slideForward = true;
	//内容项总数和当前项
	private int itemCount = 1, curItem = 0;
	//屏幕宽度
	private int screenWidth = 0;
	//保存此ViewGroup的内容项布局变化监听器
	private OnItemChangeListener itemChangeListener;
	
	public SlideViewGroup(Context context)
	{
		super(context);
		initialize(context);
	}	
	
	public SlideViewGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(context);		
	}
	
	private void resetState()
	{
		touchStartX = 0;
		isDragging = false;
		isAnimating = false;
		// A MOVE starts a slide only while touchActive is false; the slide then sets it, which
		// blocks further slides in the same gesture until UP or CANCEL clears it.
		touchActive = false;
		slideForward = true;
		itemCount = 1;
		curItem = 0;
		
	}
	
	private void initialize(Context context)
	{		
		resetState();		
		// The width is read once, so both slide distances stay fixed after construction.
		screenWidth = getScreenWidth(context);		
		
		//初始化动画
		slideLeftAnimation = new TranslateAnimation(0, -screenWidth, 0, 0);		
		slideLeftAnimation.setDuration(500);		
		slideRightAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
		slideRightAnimation.setDuration(500);
		// Both animations report back here, so onAnimationStart and onAnimationEnd drive
		// isAnimating and the index change.
		slideLeftAnimation.setAnimationListener(this);
		slideRightAnimation.setAnimationListener(this);
		
	}
	
	private void animateSlide(boolean forward)
	{
		if(forward)
		{
			startAnimation(slideLeftAnimation);
		}
		else
		{
			startAnimation(slideRightAnimation);
		}
		// This is recorded so that onAnimationEnd knows which way to move the index.
		slideForward = forward;
	}
	
	private int getScreenWidth(Context context)
	{
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);		
		return wm.getDefaultDisplay().getWidth();
	}
	
	//判断在指定方向上是否可以滑动
	private boolean canMove(boolean forward)
	{
		// For example, with itemCount 3, item 2 cannot go forward and item 0 cannot go back; with
		// itemCount 1 neither direction moves.
		return forward ? curItem < (itemCount-1) : curItem > 0;
	}
	
	private void changeItem(boolean forward)
	{
		if(forward)
		{
			//一旦操作结束，更改当前页的指标
			curItem += 1;
			if(curItem >= itemCount)
				curItem = itemCount - 1;
		}
		else
		{
			//一旦操作结束，更改当前页的指标
			curItem -= 1;
			if(curItem < 0)				    
				curItem = 0;
		}
		
		//激发内容项改变事件
		if(itemChangeListener != null)
			itemChangeListener.onItemChanged(curItem);
	}
	
	//自定义的获取当前页的方法
	public int getCurItem()
	{
		return curItem;
	}
	
	//自定义的获取内容项总数的方法
	public int getItemCount()
	{
		return itemCount;
	}
	
	@Override
	public void onAnimationEnd(Animation animation)
	{
		//动画结束置标志位
		isAnimating = false;
		// The listener therefore hears of the new position only after the slide has finished.
		changeItem(slideForward);
	}

	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
		
	}

	@Override
	public void onAnimationStart(Animation animation) 
	{
		//动画开始的时候置标志位
		isAnimating = true;
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		boolean result = false;
		int action = event.getAction();
		float offX = event.getX();

		switch(action)
	    {
	    	case MotionEvent.ACTION_DOWN:
	    	{
	    		//保存开始滑动的起始点
	    		touchStartX = offX;
	    		//在动画过程中拦截触摸事件
	    		isDragging = isAnimating;
	    		// Returning true on DOWN during a slide keeps the whole gesture away from the
	    		// children.
	    		result = isDragging;
	    		break;
	    	}
	    	
	    	case MotionEvent.ACTION_MOVE:
	    	{	    		
	    		if(isDragging)
	    		{
	    			//说明正在拖动的时候被拦截了，则将事件消化掉
	    			result = true;	    			
	    		}
	    		else
	    		{
	    			//计算出当前拖动的偏移量，如果大于50则说明将会进行拖动操作
	    			if((int)Math.abs(offX - touchStartX) > 50)
	    			{
	    				// For example, DOWN at x=100 and MOVE at x=160 gives 60 > 50, so the
	    				// gesture is taken and its later events go to onTouchEvent.
	    				isDragging = true;
	    				result = true;
	    			}
	    			else
	    				isDragging = false;
	    		}
	    		break;
	    	}
	    	
	    	//若已经提起手指，则不再拖动
	    	case MotionEvent.ACTION_UP:
	    	case MotionEvent.ACTION_CANCEL:
	    	{
	    		isDragging = false;
	    		result = false;
	    		break;
	    	}
	    	
	    	default:
	    	{
	    		// Other actions, such as extra pointers, keep whatever intercept decision is
	    		// already in place.
	    		result = isDragging;
	    		break;
	    	}
	    }
		
		//返回判断的结果
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Returning true for every other event keeps the rest of the gesture coming to this view.
		boolean result = true;
		// Declining an edge DOWN means this view receives no further events of that gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0)
		{
			//不处理来自屏幕边缘的滑动事件
			result = false;
		}
		else
		{
			int action = event.getAction();
			float offX = event.getX();
			
			switch(action)
		    {
		    	case MotionEvent.ACTION_DOWN:
		    	{
		    		touchStartX = offX;
		    		break;
		    	}
		    	
		    	case MotionEvent.ACTION_MOVE:
		    	{	    		
		    		//正在拖动时进行响应
		    		if(isDragging)
		    		{
		    			//本次触摸尚未处理过滑动
		    			if(!touchActive)
		    			{
		    				//不在动画当中才开始新的滑动
		    				if(!isAnimating)
		    				{
		    					//计算出动画滑动的方向
		    					boolean forward = (offX < touchStartX);
		    					// For example, a DOWN at x=200 and a MOVE at x=120 gives forward,
		    					// meaning the next item; at a bound nothing animates, but
		    					// touchActive is still set.
		    					if(canMove(forward))
		    						animateSlide(forward);
		    				}
		    				//本次触摸只处理一次滑动
		    				touchActive = true;
		    			}
		    		}		    		
		    		break;
		    	}
		    	
		    	case MotionEvent.ACTION_CANCEL:
		    	case MotionEvent.ACTION_UP:
		    	{
		    		//完事不忘初始化标志位
		    		touchActive = false;
		    		break;
		    	}
		    }	
		}	
		
		return result;
	}
	
	//自定义的设置指定内容项的页面方法
	public void setCurItem(int index)
	{
		//看看传入的下标是否合理
		if(index < 0)
			index = 0;
		//出现Out Of Bound则直接将其设置为最后一项
		else if(index >= itemCount)
			index = itemCount-1;
		
		//设置当前页为传入参数指定的值
		curItem = index;
		// isAnimating is reset by hand so that a new swipe is not blocked after the jump.
		clearAnimation();
		isAnimating = false;
		
	}
	
	//开放的设置内容项总数的方法
	public void setItemCount(int count)
	{
		// The count is stored as given; curItem is not re-clamped here, only by setCurItem and
		// changeItem.
		itemCount = count;
	}
	
	public interface OnItemChangeListener
	{
		/**
		 * It receives the already clamped index after each completed slide.
		 */
		public void onItemChanged(int currentPosition);
	}
	
	//设置内容项改变时的监听器
	public void setOnItemChangeListener(OnItemChangeListener listener)
	{
		itemChangeListener = listener;
	}
}
