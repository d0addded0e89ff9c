package CalroVia;

/**
 * The initial stream data limits of the QUIC transport parameters (RFC 9000 section 18.2):
 * for unidirectional streams, and for bidirectional streams opened by this side and by the peer.
 */
class TransportParams
{
  public long hasMaxStreamData;
  public long selfMaxStreamData;
  public long peerMaxStreamData;
}
