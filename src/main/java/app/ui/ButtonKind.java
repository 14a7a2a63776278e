/*
 * Fixed set of button kinds as enum constants; their declaration order sets each ordinal, so
 * inserting or reordering constants changes ordinal values.
 */
package app.ui;

public enum ButtonKind {
    INICIO,
    TV,
    FILME,
    SERIE,
    ESTRELA,
    ESTRELA_CHEIA,
    BUSCA,
    AJUSTES,
    PLAY,
    CADEADO,
    SAIR,
    ATUALIZAR,
    CONVERSA,
    INFO,
    VOLTAR,
    CHECK,
    MAIS,
    PERFIL,
    RELOGIO,
    MENU,
    LISTA,
    AVANCAR,
    RECOMECAR,
    PAUSA,
    VOLTA10,
    AVANCA10,
    ANTERIOR,
    PROXIMO,
    LEGENDA,
    AUDIO,
    TELA,
    VELOCIDADE,
    BRILHO;

    private ButtonKind() {
    }
}
