package CalroVia;

/**
 * Tracks send credit (bytesSent against sendWindow) and receive credit (bytesRead against
 * receiveWindow), and grows the receive window size when data is read fast relative to RTT.
 */
class FlowController
{
  protected long bytesSent = 0, sendWindow = 0;
  protected long blockedOffset = 0;

  protected long bytesRead = 0, initialOffset = 0;

  protected long receiveWindow = 0, receiveWindowSize = 0,
     maxReceiveWindowSize = 0, lastUpdateTime = 0 ;

  protected long readMarkOffset = 0 ;

  // backpointer to logger and RTT estimator
  protected Channel channel = null ;
  protected RttEstimator rttEstimator = null ;

  public
  FlowController( Channel channel )
  {
    this.channel = channel ;
    this.rttEstimator = this.channel.getRttEstimator() ;
  }

  /**
   * Returns the offset at which sending is blocked on flow control.
   *
   * @return the blocked offset, zero if not blocked.
   */
  public long
  getBlockedOffset()
  {
    return blockedOffset ;
  }

  public boolean
  updateBlockedOffset()
  {
    // Returns true only once per send window value, so a blocked signal repeats only after the
    // window moves and is used up again.
    if ( getAvailableWindow() == 0 && (sendWindow != blockedOffset) )
    {
      this.blockedOffset = sendWindow ;
      return true ;
    }

    return false ;
  }

  public long
  getAvailableWindow()
  {
    // Clamped to zero, so overshooting the window never yields negative credit.
    return bytesSent > sendWindow ? 0 : ( sendWindow - bytesSent ) ;
  }

  public void
  increaseSendWindow( long receiveAckOffset )
  {
    // Stale or duplicate acknowledgements never shrink the window; logging happens only on a real
    // increase.
    if ( receiveAckOffset > this.sendWindow )
    {
      this.sendWindow = receiveAckOffset ;
      logFlowControl( "On update send window" ) ; }
  }

  public void
  addBytesSent( long bytesCount )
  {
    this.bytesSent += bytesCount ;
  }
  
  public void
  recordBytesRead( long bytesCount )
  {
    // short circuit to init lastupdate times on the first read so that we
    // don't have to check in subsequent calls
    if ( bytesRead == 0 )
    {
      markAutoTune( System.currentTimeMillis() ) ;
    }

    bytesRead += bytesCount ;
  }

  /**
   * Slides the receive window forward if no more than 1/4 of the receive
   * window size remains unread.
   *
   * @return the new receive window offset, zero if it is not necessary to
   * update it.
   */
  public long
  updateReceiveWindow()
  {
    if ( ! isWindowLow() )
    {
      return 0 ;
    }

    // Tuning runs first so the new offset uses the possibly doubled size.
    autoTuneReceiveWindow() ;

    this.receiveWindow = this.bytesRead + this.receiveWindowSize ;

    return this.receiveWindow ;
  }

  public boolean
  isWindowLow()
  {
    // Example: size 1000, window 5000, read 4800 leaves 200 <= 250, so the window slides to 5800.
    return (receiveWindow - bytesRead) <= receiveWindowSize * 0.25 ;
  }

  protected void
  autoTuneReceiveWindow()
  {
    long bytesSinceLastTune = bytesRead - readMarkOffset ;

    // We do nothing until more than half of the window has been read since
    // the last tune.
    if ( bytesSinceLastTune <= receiveWindowSize / 2 )
    {
      return ;
    }

    int rtt = rttEstimator.getSmoothedRtt() ;

    // we make no adjustments until RTT estimator has been initialized
    if ( rtt == 0 ) { return ; }

    // Example: size 1000 with 600 bytes read since the mark gives rate 0.6; with a 50 ms RTT the
    // limit is 120 ms, and reading faster doubles the size to 2000, capped at the maximum.
    float readingRate = ((float)bytesSinceLastTune) / receiveWindowSize ;
    long newUpdateTime = System.currentTimeMillis() ;

    // If the data was read in less than 4 RTT intervals scaled by the read
    // fraction of the window, double the window size up to the maximum.
    if ( ((newUpdateTime - lastUpdateTime) < (4 * readingRate * rtt)) )
    {
      receiveWindowSize = Math.min( 2 * receiveWindowSize, maxReceiveWindowSize ) ;
    }

    // The mark moves even when the size is unchanged, so each measurement covers only bytes since
    // the last tune.
    markAutoTune( newUpdateTime ) ;
  }

  protected void
  markAutoTune( long updateTime )
  {
    lastUpdateTime = updateTime ;
    readMarkOffset = bytesRead ;
  }

  public void
  logFlowControl( String text )
  {
    if ( channel.isDebugEnabled() )
    {
      channel.log( "[FLOW CONTROL] " + text + ", " + this.toString() ) ;
    }
  }

  @Override
  public String
  toString()
  {
    return new StringBuilder()
      .append( "BytesSent(" ).append( bytesSent ).append( ")" )
      .append( ", SendWindow(" ).append( sendWindow ).append( ")" )
      .append( ", BlockedOffset(" ).append( blockedOffset ).append( ")" ).append( ", " )
      .append( "BytesRead(" ).append( bytesRead ).append( ")" )
      .append( ", ReceiveWindow(" ).append( receiveWindow ).append( ")" )
      .append( ", ReceiveWindowSize(" ).append( receiveWindowSize ).append( ")" )
      .toString() ;
  }
}
