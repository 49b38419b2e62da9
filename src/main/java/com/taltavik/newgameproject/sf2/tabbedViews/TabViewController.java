/*
 * Coordinates a row of tab views around one selected index, using each view's scale field as its
 * signed offset from the selected tab. The constructor sets each scale to counter minus
 * selectedIndex, and updateTabAnimation moves each scale toward that value. A view whose scale is
 * exactly 0 counts as settled on the selection. Rendering and pointer-up handling test that zero
 * to choose between the selected view alone and all views. setSelectedIndex records the jump
 * distance, which updateTabAnimation then uses as its speed.
 */
package com.taltavik.newgameproject.sf2.tabbedViews;
import com.taltavik.riextensions.utilities.collections.ArrayList;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.dynamicShop.DynamicPackScreen;

public class TabViewController
{
    public TabbedViewBase tabbedView;
    public com.taltavik.riextensions.utilities.collections.ArrayList views;
    public int selectedIndex;
    public float animatedIndex;
    public float scrollDistance = 0;
    public TabViewController(TabbedViewBase tabbedView, com.taltavik.riextensions.utilities.collections.ArrayList views, int selectedIndex)
    {
        this.views = views;
        this.selectedIndex = selectedIndex;
        animatedIndex = selectedIndex;
        this.tabbedView = tabbedView;
        for (int i = 0; i < views.size(); i++)
        {
            GameView v = (GameView)views.get(i);
            // Example: with selectedIndex 0, a view with counter 2 starts at scale 2, two slots to
            // one side, while the selected view starts at 0.
            v.scale = v.counter - this.selectedIndex;
            v.tabViewController = this;
        }
    }

    public boolean isSelectedViewReady()
    {
        // Returns the selected view's isLoading result directly.
        return ((GameView)views.get(selectedIndex)).isLoading();
    }

    public int getSelectedViewValue()
    {
        return ((GameView)views.get(selectedIndex)).getStartId();
    }

    public int getSelectedViewState()
    {
        return ((GameView)views.get(selectedIndex)).getEndId();
    }

    public void activateIdleViews()
    {
        for(int i = 0;i<views.size();i++)
        {
            GameView v = (GameView)views.get(i);
            // This is an exact comparison with 0, so views still mid-animation are skipped.
            if(v.scale == 0)
            {
                v.onBack();
            }
        }
    }

    public void deallocate()
    {
        for (int i = 0; i < views.size(); i++)
        {
            ((GameView)views.get(i)).deallocate();
        }
    }

    public void updateAllViews()
    {
        for (int i = 0; i < views.size(); i++)
        {
            GameView v = (GameView)views.get(i);
            v.onStart();
            v.onFinish();
        }
    }

    public void renderViews(PolygonSpriteBatch screen)
    {
        GameView gc = (GameView)views.get(selectedIndex);
        // Once the selected view has settled, only it is painted; while its scale is still
        // nonzero, every view is painted so the sliding neighbours show.
        if (gc.scale == 0)
        {
            gc.paintWithAlpha(screen, 1.0f);
        }
        else
        {

            for (int i = 0; i < views.size(); i++)
            {
                GameView v = (GameView)views.get(i);
                v.paintWithAlpha(screen, 1.0f);
            }
        }
    }

    public void renderViewsBack(PolygonSpriteBatch screen)
    {
        GameView gc = (GameView)views.get(selectedIndex);
        if (gc.scale == 0)
        {
            gc.paintUI(screen);
        }
        else
        {
            for (int i = 0; i < views.size(); i++)
            {
                GameView v = (GameView)views.get(i);
                v.paintUI(screen);
            }
        }
    }

    public void renderViewsFront(PolygonSpriteBatch screen)
    {
        GameView gc = (GameView)views.get(selectedIndex);
        if (gc.scale == 0)
        {
            gc.paintBackground(screen);
        }
        else
        {
            for (int i = 0; i < views.size(); i++)
            {
                GameView v = (GameView)views.get(i);
                v.paintBackground(screen);
            }
        }
    }

    public void onPointerDown(int x, int y, int pointerID)
    {
        for (int i = 0; i < views.size(); i++)
        {
            GameView v = (GameView)views.get(i);
            v.onKeyDown(x, y, pointerID);
        }
    }

    public void onSelectedPointerUp(int x, int y, int pointerID)
    {
        for (int i = 0; i < views.size(); i++)
        {
            GameView v = (GameView)views.get(i);
            // Only a settled view receives the release, whereas press and drag events go to every
            // view.
            if (v.scale == 0)
            {
                v.onKeyUp(x, y, pointerID);
            }
        }
    }

    public void onPointerDragged(int x, int y, int pointerID)
    {
        for (int i = 0; i < views.size(); i++)
        {
            GameView v = (GameView)views.get(i);
            v.onPointerMove(x, y, pointerID);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if(animatedIndex != index)
        {
            ((GameView)views.get(selectedIndex)).enter();
            // This reads animatedIndex before it is overwritten; moving from tab 1 to tab 3 gives
            // 2.
            scrollDistance = Math.abs(animatedIndex - selectedIndex);
            ((GameView)views.get((int)animatedIndex)).exit();
            animatedIndex = selectedIndex;
        }
    }

    public boolean canExitSelectedView()
    {
        // While the dynamic shop is showing, exit is refused whatever the selected view reports.
        if(DynamicPackScreen.shopShowing)
        {
            return false;
        }
        return ((GameView)views.get(selectedIndex)).isInputEnabled();
    }
    public void updateTabAnimation()
    {
        for (int i = 0; i < views.size(); i++)
        {
            GameView v = (GameView)views.get(i);
            // The step per call is scrollDistance * 0.08, so longer jumps animate faster: a jump
            // of 2 gives a step of 0.16. scrollDistance stays 0 until setSelectedIndex first
            // changes tab, which gives a step of 0.
            v.scale = Utility.moveTowards(v.scale, v.counter - selectedIndex, scrollDistance * 0.08f);
            v.onFinish();
        }
    }
}
