/*
 * Keeps one back stack of panel entries per key and shows the top entry in the panel helper's
 * container. registerDefaultType creates a key's stack and the panel that setCurrentKey opens when
 * that stack is empty. showPanel, popPanel, popToPanel and replaceAll edit the current key's
 * stack, call onExit on the view losing the top, and hand the new top to showEntry, which displays
 * it 10 ms later. refreshEntry rebuilds a view whose orientation no longer matches.
 */
package com.nd.commplatform.pay.ui;

import android.app.Activity;
import android.content.res.Configuration;

import com.nd.commplatform.widget.NdFrameInnerContent;
import com.nd.commplatform.widget.NdPlatformPanelHelper;

import java.util.HashMap;
import java.util.Stack;

public class PanelNavigator
{
	protected HashMap<Integer, Integer> defaultPanelTypes;
	protected HashMap<Integer, Stack<PanelEntry>> keyStacks;
	
	protected Stack<PanelEntry> defaultStack;
	
	protected NdPlatformPanelHelper panelHelper;
	
	protected int currentKey		= -1;
	protected Activity activity;
	
	public PanelNavigator(Activity activity, NdPlatformPanelHelper panelHelper)
	{
		this.activity = activity;
		this.panelHelper = panelHelper;

		defaultPanelTypes = new HashMap<Integer, Integer>();
		keyStacks = new HashMap<Integer, Stack<PanelEntry>>();
		defaultStack = new Stack<PanelEntry>();
	}
	
	/**
	 * The XOR is true only when the view's landscape flag differs from the live one. The recreated
	 * view keeps the old view id and takes the old entry's slot and state, so stack order
	 * survives. If recreate returns the same object, or the entry is not in the current stack, the
	 * original entry is returned.
	 */
	private PanelEntry refreshEntry(PanelEntry entry)
	{
		boolean isLand = ActivityRouter.isLandscape();
		if (entry.getContent().isLandscape() ^ isLand)
		{
			NdFrameInnerContent newContent = entry.getContent().recreate(0);
			newContent.setId(entry.getContent().getId());
			newContent.setLandscape(isLand);
			
			if (newContent != entry.getContent())
			{
				Stack<PanelEntry> stack = getStack(currentKey);
				int entryIndex = stack.indexOf(entry);
				
				if (-1 != entryIndex)
				{
					stack.remove(entryIndex);
					
					PanelEntry newEntry = new PanelEntry(entry.getPanelId(), newContent);
					newEntry.setState(entry.getState());
					stack.add(entryIndex, newEntry);
					
					return newEntry;
				}
			}
		}
		
		return entry;
	}
	
	/**
	 * Reports through ErrorHelper only when flag 1 is set with value 0 and flag 3 is unset.
	 * Setting flag 3 afterwards stops later calls from reporting again.
	 */
	private void checkStatistics()
	{
		if (StatisticsReporter.isFlagSet(1))
		{
			int topKey = StatisticsReporter.getFlagValue(1);
			if (0 == topKey && !StatisticsReporter.isFlagSet(3))
			{
				ErrorHelper.report(getActivity());
			}
			
			StatisticsReporter.setFlag(3);
		}
	}
	
	public int indexOfContent(NdFrameInnerContent content)
	{
		int index = -1;
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack)
		{
			int size = stack.size();
			for (int i = 0; i < size; i++)
			{
				if (stack.elementAt(i).getContent() == content)
				{
					index = i;
					break;
				}
			}
		}
		
		return index;
	}

	public NdPlatformPanelHelper getPanelHelper()
	{
		return panelHelper;
	}
	
	public PanelEntry findEntry(int panelId)
	{
		PanelEntry entry = null;
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack)
		{
			int size = stack.size();
			for (int i = 0; i < size; i++)
			{
				if (stack.elementAt(i).getPanelId() == panelId)
				{
					entry = stack.elementAt(i);
					break;
				}
			}
		}
		
		return entry;
	}
	
	public void registerDefaultType(int key, int defaultType)
	{
		defaultPanelTypes.put(key, defaultType);
		
		keyStacks.put(key, new Stack<PanelEntry>());
	}

	public void switchKeyAndShow(int newKey, int panelId, boolean replace)
	{
		this.currentKey = newKey;
		showPanel(panelId, replace);
	}
	
	/**
	 * With animated true, the old top stays under the new entry and gets onExit(0). With false, it
	 * is popped and gets onExit(1), so the new entry replaces it.
	 */
	public void showPanel(int panelId, boolean animated)
	{
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack)
		{
			PanelEntry entry = findEntry(panelId);
			// 无历史记录的新页面
			if (null == entry)
			{
				entry = createEntry(panelId);
				if (null != entry)
				{
					int oldPanelId = -1;
					
					if (!stack.isEmpty())
					{
						PanelEntry oldEntry = null;
						if (animated)
						{
							oldEntry = stack.peek();
						}
						else
						{
							oldEntry = stack.pop();
						}
						
						oldPanelId = oldEntry.getPanelId();
						oldEntry.getContent().onExit(animated ? 0 : 1);
					}
					
					stack.push(entry);
					showEntry(entry, oldPanelId, true, 0);
				}
			}
			else 
			{
				// 最新显示过
				if ((entry.getState() & PanelEntry.STATE_SHOWN) != 0)
				{
					PanelEntry oldEntry = null;
					// 纯切换
					if (animated)
					{
						oldEntry = stack.peek();
					}
					// 替换
					else
					{
						oldEntry = stack.pop();
					}
					int oldPanelId = oldEntry.getPanelId();
					oldEntry.getContent().onExit(animated ? 0 : 1);
					// A second view is built and pushed even though an entry for this id exists,
					// so the stack can hold two entries with the same id. findEntry scans from the
					// bottom and keeps returning the lower one.
					entry = createEntry(panelId);
					stack.push(entry);
					showEntry(entry, oldPanelId, true, 0);
				}
				// 不是最新显示的，需要将节点移到堆栈顶
				else 
				{
					// 移除缓存，也就是生命周期结束
					if (panelId == stack.peek().getPanelId())
					{
						// If the top has this id and is not STATE_HIDDEN, it is left as it is and
						// nothing is shown.
						if ((entry.getState() & PanelEntry.STATE_HIDDEN) != 0)
						{
							PanelEntry oldEntry = createEntry(panelId);
							stack.pop().getContent().onExit(1);
							stack.push(oldEntry);
							showEntry(oldEntry, -1, true, 0);
						}
					}
					// 移到堆某位置
					else 
					{
						// The top's id differs here, so removeEntry takes its search path and
						// lifts the entry out of the middle without onExit; the entry is then
						// pushed back on top.
						entry = removeEntry(panelId);
						if ((entry.getState() & PanelEntry.STATE_HIDDEN) != 0)
						{
							entry = createEntry(panelId);
						}
						
						int oldPanelId = -1;
						if (!stack.isEmpty())
						{
							PanelEntry oldEntry = null;
							if (animated)
							{
								oldEntry = stack.peek();
							}
							else
							{
								oldEntry = stack.pop();
							}
							
							oldPanelId = oldEntry.getPanelId();
							oldEntry.getContent().onExit(animated ? 0 : 1);
						}
						
						stack.push(entry);
						showEntry(entry, oldPanelId, 
								(entry.getState() & PanelEntry.STATE_HIDDEN) != 0, 
								0);
					}
				}
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		Stack<PanelEntry> stack = getStack(currentKey);
		if (null != stack && stack.size() > 0)
		{
			PanelEntry oldEntry = stack.peek();
			PanelEntry newEntry = refreshEntry(oldEntry);
			if (oldEntry != newEntry)
			{
				showEntry(newEntry, -1, false, 0);
			}
		}
	}

	/**
	 * Nothing happens unless the activity, helper, container, entry and view all exist. The
	 * display is posted 10 ms later, so the stack has already changed when it runs, and the
	 * activity is checked again because it may be gone by then.
	 */
	protected void showEntry(final PanelEntry entry, final int previousPanelId, final boolean animated, int option)
	{
		if (null != ActivityRouter.getActivity() && null != this.panelHelper
		    && null != this.panelHelper.getContainer() && null != entry
		    && null != entry.getContent())
		{
			this.panelHelper.getContainer().postDelayed(new Runnable()
			{
				         @Override
				         public void run()
				         {
					     if (null == ActivityRouter.getActivity())
					     {
						return;
					     }
					     panelHelper.showContent(entry.getContent(), animated,
					                   previousPanelId);
					     if (null == getStack(currentKey))
					     {
					     }
				         }
			         }, 10);
		}
		
	}
	
	public void goBackAnimated(boolean animated)
	{
		this.onConfigurationChanged(null);
	}

	public Activity getActivity()
	{
		return activity;
	}
	
	/**
	 * When the id is on top, popPanel(false) pops it with onExit and shows the entry below. With a
	 * single entry, though, the stack stays untouched and the top is still returned. Otherwise the
	 * lowest match is removed without onExit.
	 */
	public PanelEntry removeEntry(int panelId)
	{
		PanelEntry entry = null;
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack)
		{
			if (stack.isEmpty() || stack.peek().getPanelId() != panelId)
			{
				int size = stack.size();
				for (int i = 0; i < size; i++)
				{
					if (stack.elementAt(i).getPanelId() == panelId)
					{
						entry = stack.remove(i);
						break;
					}
				}
			}
			else
			{
				entry = stack.peek();
				popPanel(false);
			}
		}
		
		return entry;
	}
	
	public void switchKey(int newKey, int panelId)
	{
		this.currentKey = newKey;
		replaceAll(panelId);
	}
	
	/**
	 * At one entry or fewer, replace true calls destroy, which finishes the activity, and false
	 * does nothing. Otherwise the top is popped with onExit(1). A STATE_HIDDEN entry beneath it is
	 * rebuilt and animated in, and refreshEntry fits the new top to the current orientation.
	 */
	public void popPanel(boolean replace)
	{
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack)
		{
			// 只剩一个页面时，按参数决定是否销毁
			if (stack.size() <= 1)
			{
				if (replace)
				{
					destroy();
				}
			}
			else
			{
				PanelEntry entry = stack.pop();
				int oldPanelId = entry.getPanelId();
				entry.getContent().onExit(1);
				PanelEntry oldEntry = stack.peek();
				boolean animated = false;
				
				if ((oldEntry.getState() & PanelEntry.STATE_HIDDEN) != 0)
				{
					stack.pop();
					PanelEntry createdEntry = createEntry(oldEntry.getPanelId());
					stack.push(createdEntry);
					oldEntry = stack.peek();
					animated = true;
				}
				
				showEntry(refreshEntry(stack.peek()), oldPanelId, animated, 0);
			}
		}
	}
	
	public NdFrameInnerContent getCurrentContent()
	{
		NdFrameInnerContent content = null;
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack && !stack.isEmpty())
		{
			content = stack.peek().getContent();
		}
		
		return content;
	}
	
	/**
	 * Does nothing when the key is unchanged. A non-empty stack re-shows its top, while an empty
	 * one is filled through replaceAll with the key's registered default panel.
	 */
	public void setCurrentKey(int key)
	{
		int oldKey = currentKey;
		currentKey = key;
		
		if (oldKey != currentKey)
		{
			Stack<PanelEntry> stack = getStack(currentKey);
			if (null != stack && !stack.isEmpty())
			{
				PanelEntry oldEntry = stack.peek();
				PanelEntry newEntry = refreshEntry(oldEntry);
				showEntry(newEntry, -1, false, 0);
			}
			else
			{
				replaceAll(defaultPanelTypes.get(key));
			}
		}
	}
	
	/**
	 * Removes every entry whose id differs from the top's, at any depth, with no onExit and no
	 * redisplay: [1,2,1,3] becomes [3], and [1,2,1] becomes [1,1]. Walking from the top down keeps
	 * each removal from shifting indices not yet visited.
	 */
	public void clearAbove()
	{
		Stack<PanelEntry> stack = getStack(currentKey);
		if (null != stack && stack.size() > 1)
		{
			PanelEntry entry = stack.peek();
			for (int i = stack.size() - 1; i >= 0; i--)
			{
				if (stack.elementAt(i).getPanelId() != entry.getPanelId())
				{
					stack.remove(i);
				}
			}
		}
	}
	
	/**
	 * The entry is built before anything is popped, so an unknown id leaves the stack as it was.
	 * Each old entry gets onExit(1). The last one popped is the bottom, so for [A,B,C] the
	 * previous id handed to showEntry is A's.
	 */
	public void replaceAll(int panelId)
	{
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack)
		{
			PanelEntry entry = createEntry(panelId);
			if (null != entry)
			{
				int oldPanelId = -1;
				while (!stack.isEmpty())
				{
					PanelEntry oldEntry = stack.pop();
					oldPanelId = oldEntry.getPanelId();
					oldEntry.getContent().onExit(1);
				}
				
				stack.clear();
				stack.push(entry);
				
				showEntry(entry, oldPanelId, true, 0);
			}
		}
	}
	
	public int getCurrentKey()
	{
		return currentKey;
	}

	public void showKey(int panelId)
	{
		this.showPanel(panelId, true);
	}
	
	public void goBack()
	{
		this.popPanel(true);
	}
	
	/**
	 * Pops with onExit(1) until an entry with panelId is on top, and passes on the original top's
	 * id as the previous id. If no entry matches, the stack empties and replaceAll builds the
	 * panel with previous id -1.
	 */
	public void popToPanel(int panelId)
	{
		Stack<PanelEntry> stack = getStack(currentKey);
		
		if (null != stack)
		{
			int oldPanelId = -1;
			
			while (!stack.isEmpty())
			{
				PanelEntry oldEntry = stack.peek();
				
				if (oldPanelId == -1)
				{
					oldPanelId = oldEntry.getPanelId();
				}
				
				if (oldEntry.getPanelId() == panelId)
				{
					break;
				}
				else
				{
					oldEntry = stack.pop();
					oldEntry.getContent().onExit(1);
				}
			}
			
			if (stack.isEmpty())
			{
				replaceAll(panelId);
			}
			else 
			{
				PanelEntry oldEntry = stack.peek();
				boolean animated = false;
				
				if ((oldEntry.getState() & PanelEntry.STATE_HIDDEN) != 0)
				{
					stack.pop();
					PanelEntry createdEntry = createEntry(oldEntry.getPanelId());
					stack.push(createdEntry);
					oldEntry = stack.peek();
					animated = true;
				}
				
				showEntry(refreshEntry(stack.peek()), oldPanelId, animated, 0);
			}
		}
	}
	
	/**
	 * Afterwards keyStacks and defaultStack are null, so getStack returns null and the stack
	 * methods do nothing. The pending purchase in BuyInfoHolder is cleared and the activity is
	 * finished.
	 */
	public void destroy()
	{
		if (null != defaultPanelTypes)
		{
			defaultPanelTypes.clear();
		}
		
		defaultPanelTypes = null;
		
		if (null != keyStacks)
		{
			keyStacks.clear();
		}
		
		keyStacks = null;
		
		if (null != defaultStack)
		{
			defaultStack.clear();
		}
		
		defaultStack = null;
		
		checkStatistics();
		
		StatisticsReporter.session = null;
		
		BuyInfoHolder.reset();
		
		activity.finish();
	}
	
	public void closePanel(int panel)
	{
		if (panel == currentKey)
		{
			goBack();
		}
		else
		{
			Stack<PanelEntry> stack = getStack(currentKey);
			if (null != stack && stack.size() != 0)
			{
				stack.pop();
			}
		}
	}

	/**
	 * Any key without a registered stack, -1 included unless it was registered, shares
	 * defaultStack. After destroy both sources are null, so null is returned.
	 */
	protected Stack<PanelEntry> getStack(int key)
	{
		Stack<PanelEntry> stack = null;
		
		if (null == keyStacks)
		{
			stack = defaultStack;
		}
		else
		{
			stack = keyStacks.get(key);
			if (null == stack)
			{
				stack = defaultStack;
			}
		}
		
		return stack;
	}
	
	protected PanelEntry createEntry(int panelId)
	{
		NdFrameInnerContent content = PanelFactory.createPanel(activity, panelId);
		if (null == content)
		{
			return null;
		}
		
		return new PanelEntry(panelId, content);
	}
}
