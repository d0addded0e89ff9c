package CalroVia;

/**
 * The session a CMS payload (PayloadCodec) is coded in; no line reads anything of it yet.
 */
class Session2
{
}
