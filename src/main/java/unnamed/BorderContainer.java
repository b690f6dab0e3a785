package unnamed;

import java.util.Vector;

/**
 * Container with north, center and south regions that routes key and
 * pointer input to its focusable children.
 */
public class BorderContainer 
	extends Container
	implements Drawable, KeyHandler, PointerListener {

	/** Component that receives the rest of the current pointer gesture. */
	protected Component dragTarget;
	
	
	public BorderContainer(){

		// Delegates with no center; the cast picks the Container overload of the constructor.
		this ( (Container) null );
		
	} // end of BorderContainer(...)
	
	
	public BorderContainer ( Container centerContainer ){
		
		super ( 3,
				new BorderPanelLayout()
						
				);
		
		// Starts at full screen size; setSize changes it later.
		setSizeValues( Config.screenWidth, Config.screenHeight );
		
		setCenter( centerContainer );
		
	} // end of BorderContainer(...)
	

	public void reset(){
		
		// The focus lists are dropped before select(null) runs, so select finds both lists null
		// and sets both indices to -1.
		resetLayoutCache();
		
		setDragTarget( null );
		
		select ( null );
		
		// Removes the current center from the children and the layout manager, then lays out
		// again.
		setCenter(null);
		
	} // end of reset()
	
	
	/**
	 * Drops the focus lists and their indices.
	 */
	protected void resetLayoutCache (){
		
		components =  null;
		
		southComponents = null;
		
		layoutValid = false;
		
		selectedIndex = -1;

		southIndex = -1;
		
	} // end of resetLayoutCache()
	
	protected Container center;

	/**
	 * Replaces the center component and lays out the container.
	 * 
	 * @param centerComponent
	 */
	public final Container setCenter( Container centerComponent ){
		
		return replaceCenter( centerComponent, true );
		
	} // end of setCenter(...)
	
	/**  
	 * Replace the center component.
	 * 
	 * @param centerContainer the new center
	 * @return the old center component
	 */
	public Container replaceCenter( Container centerContainer, 
								   boolean layout ) {
		
		// Disarms keyReleased until the next keyPressed, so a release that belongs to the old
		// center is ignored.
		releaseArmed = false;

		final Container oldCenter = this.center;
		
		if ( oldCenter != null ){
		
			// The old center is removed from both the child list and the layout manager; removing
			// it from only one would leave a stale entry in the other.
			removeChild ( oldCenter, layout );
		
			layoutManager.remove( oldCenter );
		
		} // end if ( oldCenter != null )
		
		this.center = centerContainer;
			
		if ( centerContainer != null ){
			
			addChild( center, "CENTER" );

		} // end if ( centerContainer != null )
		
		
		
		// Clears the pointer target and the selection so nothing in the old center keeps input
		// after the swap.
		setDragTarget( null );
		
		select( null );
		
		layoutChildren();
		
		// Selects the first entry of the focus list, which collectFocusable fills with focusable
		// components only.
		updateSelection();
		
		// The old center is returned even when the new one is null.
		return oldCenter;
		
	} // end of replaceCenter(...)

	protected Component north;

	public void setNorth ( Component component ){
		
		if ( this.north != null ){
			
			removeChild( this.north );
			
			layoutManager.remove ( this.north );
			
		} // end if ( this.north != null )
		
		this.north = component;
		
		addChild( component, "NORTH" );
		
	} // end of setNorth(...)
	
	protected Component south, previousSouth;

	public void setSouth ( Component component, boolean relayout ){
		
		/* a dragger is never remembered as the previous south */
		previousSouth = ( this.south instanceof Dragger ) ? 
						null : this.south;

		if ( this.south != null ){
			
			removeChild( this.south );
			
			layoutManager.remove ( this.south );
		
		} // end if ( this.south != null )
		
		this.south = component;
		
		// A null component only removes the current south and adds nothing.
		if ( component != null ){
			
			addChild( component, "SOUTH" );
			
		} // end if ( component != null )
		
		if ( relayout ){
		
			layoutChildren();
			
		} // end if ( relayout )
		
	} // end setSouth(...)
	
	
	public final void refreshSouth (){
		
		// Restores the south that was there before the overlay; this may be null. The overlay must
		// be set before this is called.
		setSouth( previousSouth, true );
		
		if ( overlay.getButtonContainer() != null ){
			
			overlay.getButtonContainer().setDirty(true);
			
		} // end if ( overlay.getButtonContainer() != null )
		
	} // end of refreshSouth()
	
	public Component getSouth() { return south; }
	
	public final BorderContainer self (){ return this; }
	
	/**
	 * Sets the component that receives the following pointer events.
	 * @param component
	 */
	protected void setDragTarget( Component component ){
		
		this.dragTarget = component;
		
	} // end of setDragTarget(...)

	
	protected Component selected;
	
	/**
	 * Selects the component, deselects the previous one and updates the
	 * indices into the focus lists.
	 * @param component
	 */
	public void select( Component component ) {

		// A null argument always runs through, so select(null) always deselects and resets the
		// indices.
		if ( selected == component && 
			 component != null )
			
			return;
		
		final Component oldSelected = selected;
		
		this.selected = component;
		
		if ( oldSelected != null ) 
		
			oldSelected.setSelected ( false );
		
		if ( component != null &&
			 selected == component  ){ 
			
			component.setSelected ( true );
			
		} // end if ( component != null )
		
		// If the component is not in the list, selectedIndex keeps its previous value. The short
		// index allows at most 32767 entries.
		if ( components != null ){
			
			for ( short i = 0; i < components.length; ++i ){
				
				if ( components[i] == component ){
					
					selectedIndex = i;
					
					break;
					
				} //end if ( components[i] == component )

			} // end for i
			
		} // end if ( components != null )
		else {
			
			selectedIndex = -1;
			
		} // end else () 
			
		if ( this.southComponents  != null ){

			for ( short i = 0; i < this.southComponents.length; ++i ){
				
				if ( this.southComponents [i] == component ){
					
					southIndex = i;
					
					break;
					
				} //end if ( southComponents[i] == component )

			} // end for i
			
		} // end if ( southComponents != null )
		else {
			
			southIndex = -1;
			
		} // end else () 
		
		propagateSelection( component );

	} // end of select(...)
	
	
	/** Passes the selection to every ancestor that handles selections. */
	public void propagateSelection( Component component ){

		if ( component != null ){
			
			// Every selection-handling ancestor receives the component itself, not the child that
			// lies on the path to it.
			for ( Container parent = component.getParent();
				  parent != null;
				  parent = parent.getParent() 
				  
				  ){

				if ( parent.isSelectionHandler() ){ 
					
					parent.propagateSelection( component );
				
				} // end if ( parent.isSelectionHandler() )
				
			} // end for ( parent = component.getParent() ...ascending hierarchy
		
		} // end if ( component != null )
		
	} // end of propagateSelection(...)
	
	public void selectIfEnabled( Component component ) {
		
		// Only focusable components that are children of this container can be selected this way.
		if ( component.isFocusable() && containsChild( component ) ){
			
			select( component );
			
		} // end if ( component.isFocusable() && containsChild( component ) )
		 
	} // end of selectIfEnabled(...)
	
	
	protected Dragger overlay;

	public Component getSelected() {
		
		return selected;
		
	} // end of getSelected(...)
	
	public void setOverlay( Dragger keyboard ) {
		
		this.overlay = keyboard;
		
	} // end of setOverlay(...)

	protected Component[] components;
	
	protected short selectedIndex;
	
	/**
	 * Whether the focus lists are up to date.
	 */
	protected boolean layoutValid;
	
	/**
	 * Rebuilds the focus lists if needed and selects the first
	 * focusable component of the center.
	 */
	protected void updateSelection() {

		if ( !layoutValid ){
			
			rebuildIndex();
			
		} // end if ( !layoutValid )
		
		// With no center, or an empty focus list, the selection stays unchanged.
		if ( center != null &&
				components != null &&
			  components.length > 0 ){
			
			select( components[0] );
			
		} // end if ( components != null && components.length > 0 )
		
	} // end of updateSelection()
	
	protected short southIndex;
	
	protected Component[] southComponents;
	
	
	/**
	 * Moves the selection along the links of the selected component or,
	 * without a link, through the focus lists.
	 * @param direction
	 */
	public void moveSelection( int direction ) {

		// The caller must ensure a selection exists; keyPressed calls this only when one does.
		Component nextSelection = getSelected();
		
		if ( !layoutValid )
			
			rebuildIndex();
		
		// Direction codes are 1 up, 2 left, 5 right and 6 down. Any other value returns without
		// changing the selection.
		switch ( direction ) {
			
		case 1: // up
			
			// An explicit link takes priority over the order of the focus list.
			if ( nextSelection.getUpLink() != null ){
				
				nextSelection = nextSelection.getUpLink();
			
				break;
				
			} // end if ( nextSelection.getUpLink() != null )
			
			if ( components != null ){
				
				int i = selectedIndex;
				
				// Walks backwards and wraps. Example: with length 4 and selectedIndex 2, it checks
				// entries 1, 0 and then 3, and stops after the wrap.
				do {
					
					if ( --i < 0 ){
						
						i = components.length - 1;
						
					} // end if ( i < 0 )
					
					final Component candidate = components[i];
	
					if ( candidate.isFocusable() ){
						
						nextSelection = candidate;
						
						break;
						
					} // end if ( candidate.isFocusable() )
				
				} while ( i < selectedIndex );
				
			} // end if ( components != null )

			break;
			
		case 2: // left
			
			if ( nextSelection.getLeftLink() != null ){
				
				nextSelection = nextSelection.getLeftLink();
			
				break;
				
			} // end if ( nextSelection.getLeftLink() != null )
			
			if ( southComponents != null ){
			
				// A single step with wrap-around over the south list, for example from index 0 of
				// 3 to index 2. The list holds only focusable components.
				int i = southIndex - 1;
				
				if ( i < 0 ){
					
					i = southComponents.length - 1;
					
				} // end if ( i < 0 )
				
				nextSelection = southComponents[i];
				
			} // end if ( southComponents != null )

			break;
			
		case 5: // right

			if ( nextSelection.getRightLink() != null ){
				
				nextSelection = nextSelection.getRightLink();
			
				break;
				
			} // end if ( nextSelection.getRightLink() != null )
			
			if ( southComponents != null ){
			
				// The forward counterpart of left; one past the last index wraps to 0.
				int i = southIndex + 1;
				
				if ( i == southComponents.length ){
					
					i = 0;
					
				} // end if ( i == southComponents.length )
				
				nextSelection = southComponents[i];
				
			} // end if ( southComponents != null )

			break;

		case 6: // down
			
			if ( nextSelection.getDownLink() != null ){
				
				nextSelection = nextSelection.getDownLink();
			
				break;
				
			} // end if ( nextSelection.getDownLink() != null )
			
			if ( components != null ){
				
				int i = selectedIndex;
				
				do {
					
					i++;
					
					if ( i == components.length ){
						
						i = 0;
						
					} // end if ( i == components.length )
					
					final Component candidate = components[i];
					
					if ( candidate.isFocusable() ){
						
						nextSelection = candidate;
						
						break;
						
					} // end if ( candidate.isFocusable() )
				
				} while ( i > selectedIndex );
				
			} // end if ( components != null )

			break; 
			
		default:
		
			return;

		} // end switch ( direction )
		
		select( nextSelection );
		
	} // end of moveSelection(...)

	
	public void rebuildIndex() {
		
		// With no center, both lists stay null and layoutValid stays false, so the next call tries
		// again.
		resetLayoutCache();

		if ( center != null ){
	
			components = collectFocusable( center, false );
			
			southComponents = collectFocusable( center, true );
			
			layoutValid = true;
		
		} // end if ( center != null ){
		
	} // end of rebuildIndex()
	
	
	private final Component[] collectFocusable ( Container container, boolean forSouth ){
		
		// The array keeps the depth-first order of the walk, and the up and down moves follow that
		// order.
		final Vector collected = new Vector();
		
		collectFocusableInto( container, collected, forSouth );

		final Component[] array = new Component [ collected.size() ];
		
		for ( short i = 0; i < array.length; ++i ){
			
			array[i] = (Component) collected.elementAt( i );
			
		} // end for i
		
		return array;
		
	} // end of collectFocusable(...)
	
	
	/**
	 * Adds the container, if focusable, and its focusable descendants
	 * to the collector.
	 * 
	 * @param container
	 * @param collector
	 */
	private final void collectFocusableInto ( Container container, Vector collector, boolean forSouth ){

		// A focusable container comes before its own descendants in the list.
		if ( container.isFocusable() ) // the container itself is focusable
			
			collector.addElement( container );

		for ( short i = 0, count = container.size(); 
				 i < count; 
				 ++i ){
			
			final Component child = container.childAt( i );

			// A container child is always descended into. Its own focusability decides only
			// whether the child itself is added. Plain nodes (null here) are skipped.
			if ( child instanceof Container ){
				
				collectFocusableInto( (Container) child, collector, forSouth );
				
			} // end if ( child instanceof Container )
			else if ( child != null && child.isFocusable() ){
			
				collector.addElement( child );
				
			} // end else if ( child.isFocusable() )
			
		} // end for i
		
	} // end of collectFocusableInto(...)

	
	private boolean releaseArmed;
	
	/**
	 * Passes the key to the selected component and moves the selection
	 * unless the component handles navigation itself.
	 * @param keyCode
	 */
	public void keyPressed( int keyCode ) {
	
		// Arms keyReleased; replaceCenter disarms it.
		releaseArmed = true;
		
		if ( selected != null ){
			
			// The local copy makes both calls below go to the same component, even if keyPressed
			// changes the selection.
			final Component selected = this.selected;
			
			selected.keyPressed( keyCode );
			
			if ( !selected.handlesNavigation() ){
				
				// The key code is used directly as a direction; only the codes 1, 2, 5 and 6 move
				// the selection.
				moveSelection( keyCode );
				
			} // end if ( !selected.handlesNavigation() )

		} // end if ( selected != null )
		else {
			
			/* initial selection */
			updateSelection();
			
		} // end else ()
		
	} // end of keyPressed(...)


	/**
	 * @param keyCode
	 */
	public void keyReleased( int keyCode ) {

		if ( !releaseArmed )
			
			return;
		
		if ( selected != null &&
			 selected.self() == this ){
			
			selected.keyReleased( keyCode );
			
		} // end if ( selected != null )
		
	} // end of keyReleased(...)
	
	public void handleKey( int keyCode ) { keyPressed( keyCode ); }
	
	public void handleKeyRelease( int keyCode ) { keyReleased( keyCode ); }
	

	/**
	 * Selects the component under the pointer and forwards the press to
	 * it; a focusable token opens the overlay in the south.
	 */
    public void pointerPressed( int pointerX, int pointerY){
    	
    	final Point pos = new Point();

    	// findComponentAt fills pos with the offset that is subtracted to make the coordinates
    	// local to the receiver.
    	final Component receiver = findComponentAt( pointerX, pointerY, pos );

    	// While the overlay is the south, presses on the overlay or on its button container stay
    	// there. Any other press closes the overlay and is then handled normally.
    	if ( getSouth() instanceof Dragger ){

    		if ( receiver == getSouth() ){
    			
    			overlay.pointerPressed( pointerX - pos.x, pointerY - pos.y );
    			
    			return;
    			
    		} // end if ( receiver == getSouth() )
    		else if ( receiver == overlay.getButtonContainer() ){
    			
    			receiver.pointerPressed( pointerX - pos.x, pointerY - pos.y );
    			
    			return;
    			
    		} // end if ( receiver == overlay.getButtonContainer() )
    		else {
    			
    			refreshSouth();

    		} // end else ()
    		
    	} // end if ( getSouth() instanceof Dragger )
    	
		if ( receiver != null ){
			
			pointerX -= pos.x;
			
			pointerY -= pos.y;
			
			if ( receiver.isFocusable() ){

				// A focusable, draggable Token opens the overlay at this container's size. The
				// press is not forwarded and no drag target is set.
				if ( overlay != null &&
					 receiver.isDraggable() &&
					 receiver instanceof Token ){

					overlay.setToken( (Token) receiver );
					
					if ( getSouth() != overlay ){

						overlay.resize( getWidth(), getHeight() );
						
						setSouth( overlay, true );
						
					} // end if ( getSouth() != overlay )

					select( receiver );
					
					return;
					
				} // end if ( overlay != null && ... )
				else {
					
					select( receiver );

				}
				
			} // end if ( receiver.isFocusable() )

			receiver.pointerPressed(pointerX, pointerY);
			
			// Later drag and release events go to this component, even after the pointer leaves
			// it.
			setDragTarget( receiver );
			
		} // end if ( receiver != null )
		
	} // end of pointerPressed(...)

	/**
	 * Forwards a drag to the overlay, to the current drag target or to
	 * the component under the pointer.
	 * @param pointerX
	 * @param pointerY
	 */
	public void pointerDragged ( int pointerX, int pointerY ) {

		if ( getSouth() instanceof Dragger ){
			
			// The overlay receives the raw, untranslated coordinates.
			overlay.pointerDragged( pointerX, pointerY );
			
		} // end if ( getSouth() instanceof Dragger )
		else if ( dragTarget == null ){
			
	    	final Point pos = new Point();

	    	final Component receiver = findComponentAt( pointerX, pointerY, pos );
	
			if ( receiver != null ){
				
				pointerX -= pos.x;
				
				pointerY -= pos.y;
				
				if ( receiver.isFocusable() ){

					select( receiver );
					
				} // end if ( receiver.isFocusable() )

				receiver.pointerDragged( pointerX, pointerY );
			
			} // end if ( receiver != null )
			
		} // end else if ( dragTarget == null )
		else {
			
			final Point pos = new Point();
			
			dragTarget.getAbsolutePosition( pos );
			
			// Absolute position minus own position gives the parent's origin. Example: absolute
			// (40,100) and position (10,20) give (30,80), so the pointer (50,110) arrives as
			// (20,30).
			pos.subtract ( dragTarget.getPosition() );

			dragTarget.pointerDragged( pointerX - pos.x, pointerY - pos.y );
			
		} // end else ()

	} // end of pointerDragged(...)

	
	/**
	 * Forwards a release to the overlay, to the current drag target or to
	 * the component under the pointer and ends the gesture.
	 */
    public void pointerReleased( int pointerX, int pointerY){
		
		if ( getSouth() instanceof Dragger ){
			
			overlay.pointerReleased( pointerX, pointerY );
			
		} // end if ( getSouth() instanceof Dragger )
		else if ( dragTarget == null ){
			
	    	final Point pos = new Point();

	    	final Component receiver = findComponentAt( pointerX, pointerY, pos );
	
			if ( receiver != null ){
				
				pointerX -= pos.x;
				
				pointerY -= pos.y;
				
				if ( receiver.isFocusable() ){

					select( receiver );
					
				} // end if ( receiver.isFocusable() )

				receiver.pointerReleased( pointerX, pointerY );
				
			} // end if ( receiver != null )
			
		} // end else if ( dragTarget == null )
		else {
			
			final Point pos = new Point();
			
			dragTarget.getAbsolutePosition( pos );
			
			pos.subtract ( dragTarget.getPosition() );

			dragTarget.pointerReleased( pointerX - pos.x, pointerY - pos.y );
			
			// Ends the gesture; the next press or drag hit-tests again.
			setDragTarget (null);
			
		} // end else ()
		
	} // end of pointerReleased(...)

	public void onPointerPressed( int x, int y ) { pointerPressed( x, y ); }

	public void onPointerDragged( int x, int y ) { pointerDragged( x, y ); }

	public void onPointerReleased( int x, int y ) { pointerReleased( x, y ); }

	public void onShow() { } // end of onShow()

	public void onHide() { } // end of onHide()
	
	
	/**
	 * Resizes the overlay and this container.
	 */
	public void setSize( int width, int height ){
		
		// The overlay must be set before setSize is called.
		setDirty(true);
		
		overlay.resize( width, height );
		
		setSizeValues( width, height );
		
	} // end of setSize(...)
	
} // end of class BorderContainer
